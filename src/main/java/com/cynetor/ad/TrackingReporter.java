package com.cynetor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynetor.ad.models.Ad_Trackings;
import com.cynetor.ad.vo.ui.AppWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hits an ad's tracking urls (GET, on a worker thread), filling the macros with the touch
 * points and the ad view's size: __DOWN_X__/__DOWN_Y__/__UP_X__/__UP_Y__ (in the view),
 * __RAW_DOWN_X__/__RAW_DOWN_Y__/__RAW_UP_X__/__RAW_UP_Y__ (on the screen), __WIDTH__/__HEIGHT__.
 * Touch arrays are {down x, down y, up x, up y}.
 */
public class TrackingReporter {
    /** Event type of the impression trackings (100 is the video start). */
    private static final int EVENT_IMPRESSION = 1;
    /** Request code of the in-app browser; its result closes a reward video. */
    public static final int REQUEST_WEB = 70;

    /** Hits the urls as they are. */
    public static void reportUrls(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            AdHttp.WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdHttp.get(url);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /** Hits the urls of the trackings whose event type is the given one. */
    public static void reportEvent(Context context, List<Ad_Trackings> trackings, int event, float[] rawPos, float[] localPos, int width, int height) {
        if (trackings == null) {
            return;
        }
        for (Ad_Trackings tracking : trackings) {
            if (tracking != null && tracking.getTracking_Event() == event) {
                reportUrls(fill(tracking.getTrackingUrls(), rawPos, localPos, width, height));
            }
        }
    }

    public static void reportImpression(Context context, List<Ad_Trackings> trackings, float[] rawPos, float[] localPos, int width, int height) {
        reportEvent(context, trackings, EVENT_IMPRESSION, rawPos, localPos, width, height);
    }

    public static void reportClick(List<String> clickUrls, float[] rawPos, float[] localPos, Context context, int width, int height) {
        reportUrls(fill(clickUrls, rawPos, localPos, width, height));
    }

    /** Opens the click url in the in-app browser, for a result (REQUEST_WEB). */
    public static void openClickUrl(Activity activity, String url, String key, String title, String color) {
        if (activity == null || StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, AppWebActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(color)) {
            intent.putExtra("color", color);
        }
        activity.startActivityForResult(intent, REQUEST_WEB);
    }

    static List<String> fill(List<String> urls, float[] rawPos, float[] localPos, int width, int height) {
        List<String> filled = new ArrayList<>();
        if (urls == null) {
            return filled;
        }
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            filled.add(url.replace("__DOWN_X__", point(localPos, 0)).replace("__DOWN_Y__", point(localPos, 1))
                    .replace("__UP_X__", point(localPos, 2)).replace("__UP_Y__", point(localPos, 3))
                    .replace("__RAW_DOWN_X__", point(rawPos, 0)).replace("__RAW_DOWN_Y__", point(rawPos, 1))
                    .replace("__RAW_UP_X__", point(rawPos, 2)).replace("__RAW_UP_Y__", point(rawPos, 3))
                    .replace("__WIDTH__", String.valueOf(width)).replace("__HEIGHT__", String.valueOf(height)));
        }
        return filled;
    }

    private static String point(float[] pos, int i) {
        return pos != null && pos.length > i ? String.valueOf(Math.round(pos[i])) : "-999";
    }
}
