/*
 * Minimal user record, read-only through its getters, holding a user id and a head image.
 */
package com.torsator.cloud.bean;

/**
 * The signed-in user, kept in Hawk under "user_info".
 */
public class UserBean {

    private String uId;
    private String headImg;

    public String getuId() {
        return uId;
    }

    public String getHeadImg() {
        return headImg;
    }
}
