/*
 * Supplies fixed app settings and the request base address, which can come from remote config.
 * getRemoteConfig reads a key from UMRemoteConfig, and getAppConfigBean parses the umeng_vs value
 * as JSON into UMAppConfigBean. getBaseUrl then uses that config's main URL or falls back to a
 * fixed address.
 */
package com.torsator.cloud.helps;

import android.content.Context;

import com.torsator.cloud.bean.UMAppConfigBean;
import com.google.gson.Gson;
import com.jingewenku.abrahamcaijin.commonutil.AppApplicationMgr;
import com.umeng.cconfig.UMRemoteConfig;

/**
 * 应用配置
 */
public final class AppConfig {

    /**
     * 获取应用包名
     */
    public static String getAppPackage() {
        return "com.example.app";
    }

    /**
     * 获取版本名
     */
    public static String getVersionName() {
        return "v2.6";
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        return 26;
    }

    /**
     * 获取是否开启日志打印
     */
    public static boolean isLogEnabled() {
        return false;
    }

    /**
     * 是否使用 Mock 数据
     */
    public static boolean isMockEnabled() {
        return false;
    }

    /**
     * 获取接口的基础地址
     */
    public static String getBaseUrl() {
        // Uses the remote main URL only when a config parsed and that URL is not empty; otherwise
        // the fixed address below is returned.
        UMAppConfigBean configBean = getAppConfigBean();
        if (configBean != null)
            if (!configBean.getMainUrl().equals(""))
                return configBean.getMainUrl();
        return "http://server.example";
    }

    public static String getAppId() {
        return "1002";
    }

    public static String getAppSign(Context context) {
        return AppApplicationMgr.getAppSign(context, context.getPackageName());
    }

    public static UMAppConfigBean getAppConfigBean() {
        // An empty value, which is also what a missing key becomes, yields null, so callers test
        // for null.
        String remoteConfig = getRemoteConfig("umeng_vs");
        if (!remoteConfig.equals("")) {
            return new Gson().fromJson(remoteConfig, UMAppConfigBean.class);
        } else return null;
    }

    public static String getRemoteConfig(String key) {
        // A null from the SDK is turned into an empty string, so callers only compare with empty.
        String value = UMRemoteConfig.getInstance().getConfigValue(key);
        if (value != null) {
            return value;
        } else return "";

    }


}
