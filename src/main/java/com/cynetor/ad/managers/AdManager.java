package com.cynetor.ad.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.ad.AdHttp;
import com.cynetor.ad.models.Meta_Group;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The SDK's entry: keeps the application context and app id, and asks the ad server for the ad
 * of a position id.
 */
public class AdManager {
    /** Permissions the SDK needs besides the network ones. */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String serverUrl = "";
    private static Context appContext;
    private static String appId = "";

    /** The ad server's base address, e.g. "https://ads.example.com". */
    public static void setServerUrl(String url) {
        serverUrl = url == null ? "" : url;
    }

    public static void InitAdManager(Context context, String id) {
        appContext = context.getApplicationContext();
        appId = id == null ? "" : id;
    }

    /** The kept application context; before init, the activity's own application context. */
    public static Context getAdContext(Activity activity) {
        return appContext != null ? appContext : activity.getApplicationContext();
    }

    /** True when the permissions the SDK needs are granted. */
    public static boolean checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the ad server for the ad of the position id (blocking: call from a worker thread).
     * The answer is {"ad": {...}}; returns null when it has no ad, throws on a network or server
     * error.
     */
    public static Meta_Group requestAd(int posId) throws IOException {
        if (serverUrl.length() == 0) {
            throw new IOException("ad server not set");
        }
        String body = AdHttp.get(serverUrl + "/ad/request?app_id=" + URLEncoder.encode(appId, "UTF-8") + "&pos_id=" + posId);
        JSONObject ad;
        try {
            ad = JSON.parseObject(body).getJSONObject("ad");
        } catch (RuntimeException e) {
            throw new IOException("bad ad answer", e);
        }
        return ad == null ? null : ad.toJavaObject(Meta_Group.class);
    }
}
