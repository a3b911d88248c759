package com.torsator.cloud.bean;

import e.j.f.d.d_2;

public class TabFraBean {

    public d_2 fragment;//fragment
    public String    tabName;//tab 名称
    public int iconResId;//tab Icon

    public TabFraBean(d_2 fragment, String tabName, int iconResId) {
        this.fragment = fragment;
        this.tabName = tabName;
        this.iconResId = iconResId;
    }

    public d_2 getFragment() {
        return fragment;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setFragment(d_2 fragment) {
        this.fragment = fragment;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
