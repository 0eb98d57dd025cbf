/*
 * Holds a process-wide singleton of settings and session data: the server address, uid and token,
 * mall token with its expiry, and agent code. Each setter updates the in-memory field and, when
 * save is true, also writes the value to the private preferences file PREFS_NAME with apply, which
 * returns before the write reaches disk. The getters return only the in-memory fields.
 * setServerUrl also pushes the address on to AppLinks.
 */
package com.valvonor.common;

import android.content.Context;
import android.content.SharedPreferences;

import lib.core.common.AppLinks;

/**
 * The app's settings and the signed-in user's data. Login, mall and agent info are kept in
 * memory and, when asked to save, in SharedPreferences too.
 */
public class CommonAppConfig {
    public static final String PREFS_NAME = "common_app_config";

    private static CommonAppConfig sInstance;

    private String serverUrl = "";
    private String uid;
    private String token;
    private String mallToken;
    private String mallExpires;
    private String agentcode;

    /**
     * synchronized so that threads making the first call at the same time still share a single
     * instance.
     */
    public static synchronized CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    /** The app server's base address, e.g. "http://host:port", set by the start point. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        // Keeps AppLinks' page addresses in step with the server address, so both change together
        // only when the address is set through this method.
        AppLinks.setServer(serverUrl);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setLoginInfo(String uid, String token, boolean save) {
        this.uid = uid;
        this.token = token;
        if (save) {
            // Both keys go in one edit, so uid and token are stored together.
            prefs().edit().putString("uid", uid).putString("token", token).apply();
        }
    }

    public void setMallInfo(String expires, String mallToken, boolean save) {
        this.mallExpires = expires;
        this.mallToken = mallToken;
        if (save) {
            prefs().edit().putString("mall_expires_time", expires).putString("mall_token", mallToken).apply();
        }
    }

    public void setAgentcode(String agentcode, boolean save) {
        this.agentcode = agentcode;
        if (save) {
            prefs().edit().putString("agentcode", agentcode).apply();
        }
    }

    /**
     * Depends on CommonAppContext.sInstance, which Application.onCreate sets, so a save only works
     * once the app has started.
     */
    private static SharedPreferences prefs() {
        return CommonAppContext.sInstance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
