package com.mivitor.gpt;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import app.util.BaseApplication;

public class GptApplication extends BaseApplication {

    @Override
    public void onMainProcessCreate() {
        Hawk.init(this).setEncryption(new NoEncryption()).build();
    }
}
