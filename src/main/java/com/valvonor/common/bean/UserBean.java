package com.valvonor.common.bean;

/**
 * The signed-in user's base info as the app server sends it.
 */
public class UserBean {
    private String id;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
