package com.mivitor.gpt;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import app.service.ServiceLocator;
import app.service.ServiceRegistryImpl;
import app.util.BaseApplication;

public class GptApplication extends BaseApplication {

    @Override
    public void onMainProcessCreate() {
        Hawk.init(this).setEncryption(new NoEncryption()).build();
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        ServiceLocator.getInstance().setRegistry(registry);
        registry.registerAll();
    }
}
