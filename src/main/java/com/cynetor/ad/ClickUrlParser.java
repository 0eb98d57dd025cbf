package com.cynetor.ad;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Resolves a click url of interaction type 99: the ad server answers it with JSON
 * {"download_url": ..., "click_id": ...}, the app to download and the id that replaces
 * __CLICK_ID__ in the tracking urls.
 */
public class ClickUrlParser {
    /**
     * Returns [download url, click id], or null when the url cannot be fetched or its answer
     * lacks either value. The GET runs on a worker thread (the callers are click handlers on the
     * main thread, where network access is not allowed) and is waited for.
     */
    public static String[] parse(final String clickUrl) {
        if (StringUtils.isEmpty(clickUrl)) {
            return null;
        }
        try {
            Future<String> body = AdHttp.WORKER.submit(() -> AdHttp.get(clickUrl));
            JSONObject json = JSON.parseObject(body.get(15, TimeUnit.SECONDS));
            String downloadUrl = json.getString("download_url");
            String clickId = json.getString("click_id");
            if (StringUtils.isEmpty(downloadUrl) || clickId == null) {
                return null;
            }
            return new String[]{downloadUrl, clickId};
        } catch (Exception e) {
            return null;
        }
    }
}
