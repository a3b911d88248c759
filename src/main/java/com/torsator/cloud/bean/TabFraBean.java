/*
 * Holds one tab's page: the fragment shown, its label and its icon resource id, all set by the
 * constructor and exposed both as public fields and through getters and setters that read and
 * write those fields directly.
 */
package com.torsator.cloud.bean;

import app.core.common.app.AppFragment;

public class TabFraBean {

    public AppFragment fragment;//fragment
    public String    tabName;//tab 名称
    public int iconResId;//tab Icon

    public TabFraBean(AppFragment fragment, String tabName, int iconResId) {
        this.fragment = fragment;
        this.tabName = tabName;
        this.iconResId = iconResId;
    }

    public AppFragment getFragment() {
        return fragment;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setFragment(AppFragment fragment) {
        this.fragment = fragment;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
