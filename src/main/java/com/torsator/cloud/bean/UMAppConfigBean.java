/*
 * Read-only holder for the remote app settings, with getters and no setters. It holds the main
 * URL, the production version code and name, the force-update flag, the update log and link, and a
 * broadcast string.
 */
package com.torsator.cloud.bean;

/**
 * The remote app settings (remote config key "umeng_vs", JSON).
 */
public class UMAppConfigBean {

    private String mainUrl;
    private int prodVersionCode;
    private String prodVersionName;
    private int forceUpdateFlag;
    private String updateLog;
    private String updataUrl;
    /** "versions#true|false#message#url" */
    private String brodcast;

    public String getMainUrl() {
        return mainUrl;
    }

    public int getProdVersionCode() {
        return prodVersionCode;
    }

    public String getProdVersionName() {
        return prodVersionName;
    }

    public int getForceUpdateFlag() {
        return forceUpdateFlag;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUpdataUrl() {
        return updataUrl;
    }

    public String getBrodcast() {
        return brodcast;
    }
}
