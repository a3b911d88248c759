/*
 * Application base class that keeps the process-wide Context, lets a ServiceRegistry override
 * system services and owns one ViewModelStore. onCreate always sets appContext and the store. It
 * sets mainProcessContext and runs onMainProcessCreate only when getAllowedProcesses is empty or
 * lists the current process name. Subclasses override the empty hooks to plug in.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.service.ServiceLocator;
import app.service.ServiceRegistry;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import ui.base.callback.InitCallback;

public class BaseApplication extends Application implements ViewModelStoreOwner {


    private static Context mainProcessContext;
    private static Context appContext;
    private ViewModelStore viewModelStore;
    private static InitCallback initCallback;

    public void onAttachContext(Context base) {

    }

    public void onPreInit() {

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        onAttachContext(base);
    }

    public String[] getAllowedProcesses() {
        return null;
    }

    /**
     * Both fields hold this Application once onCreate has run, so the result is null before then;
     * mainProcessContext is set only in an allowed process.
     */
    public static Context getContext() {

        if (mainProcessContext != null)
            return mainProcessContext;

        return appContext;
    }

    public void onActivityStart(Activity activity) {

    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static boolean hasInitCallback() {
        return getInitCallback() != null;
    }

    public void onMainProcessCreate() {

    }

    @Override
    public Object getSystemService(String name) {
        // A name found in the registry shadows the platform's service; any other name, or a null
        // registry, falls back to Application's lookup.
        ServiceRegistry serviceRegistry = ServiceLocator.getInstance().getRegistry();
        if (serviceRegistry != null) {
            Object service = serviceRegistry.get(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }

    public boolean isInAllowedProcess() {
        String[] allowedProcesses = getAllowedProcesses();
        // A null or empty array means no restriction, so every process counts as allowed.
        if (allowedProcesses == null || allowedProcesses.length == 0)
            return true;

        String processName = ProcessUtils.getCurrentProcessName(this);
        for (int i = 0; i < allowedProcesses.length; i++) {
            if (allowedProcesses[i].equals(processName))
                return true;
        }

        return false;
    }


    public void setInitCallback(Activity activity, InitCallback callback) {
        // Stored in a static field, so one callback is shared by the whole process and a later
        // call replaces it.
        initCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        // Created before the process check, so the store exists in every process.
        this.viewModelStore = new ViewModelStore();

        //if current process is not allowed then don't do anything
        if (!isInAllowedProcess())
            return;

        mainProcessContext = this;

        onMainProcessCreate();

    }


    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
