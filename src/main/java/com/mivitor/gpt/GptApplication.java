/*
 * Startup for the main process. It sets up toasts, Hawk storage, activity tracking, remote config
 * and the HTTP layer, then creates the service registry, hands it to the locator and fills it.
 */
package com.mivitor.gpt;

import com.hjq.toast.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;
import com.template.core.manager.ActivityManager;
import com.torsator.cloud.helps.RequestServer;
import com.umeng.cconfig.UMRemoteConfig;

import app.lib.http.HttpUtils;
import app.service.ServiceLocator;
import app.service.ServiceRegistryImpl;
import app.util.BaseApplication;
import okhttp3.OkHttpClient;

public class GptApplication extends BaseApplication {

    @Override
    public void onMainProcessCreate() {
        ToastUtils.init(this);
        // Hawk values are stored without encryption.
        Hawk.init(this).setEncryption(new NoEncryption()).build();
        ActivityManager.getInstance().init(this);
        UMRemoteConfig.getInstance().init(this);
        HttpUtils.init(new OkHttpClient(), new RequestServer());
        ServiceRegistryImpl registry = new ServiceRegistryImpl();
        // The locator holds the registry before registerAll fills it.
        ServiceLocator.getInstance().setRegistry(registry);
        registry.registerAll();
    }
}
