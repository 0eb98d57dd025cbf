/*
 * Sends form-encoded requests to the app server with HttpURLConnection and routes each reply to a
 * callback. Each public call builds its parameters in order and passes them to request. request
 * registers a Call in CALLS, runs execute on the thread pool, then posts back to the main thread.
 * There the Call is removed and, unless it was cancelled, deliver parses the JSON and calls
 * onSuccess or onError, followed by onFinish. cancel, the worker and the main thread share each
 * Call's volatile cancelled flag and connection, which is how a cancel reaches a request in
 * flight.
 */
package com.valvonor.main.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valvonor.common.CommonAppConfig;
import com.valvonor.common.bean.UserBean;
import com.valvonor.common.http.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.core.common.http.ResultCallback;

/**
 * Requests to the app server (address: CommonAppConfig's server setting). Each runs on a worker
 * thread; its callback runs on the main thread. The server answers
 * {"code": int, "msg": text, "info": [..]}; code 0 means success. cancel(tag) drops every running
 * request with that tag: its connection is closed and its callback never runs.
 */
public class MainHttpUtil {
    /**
     * A cached pool: each request that runs at the same time as others gets a thread, and idle
     * threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so cancel can iterate and remove entries while workers and the main thread
     * add and remove them.
     */
    private static final List<Call> CALLS = new CopyOnWriteArrayList<>();

    /**
     * One request in flight: the tag cancel matches on, plus state written on one thread and read
     * on another, which is why both fields are volatile.
     */
    private static class Call {
        final String tag;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Call(String tag) {
            this.tag = tag;
        }
    }

    /** Asks the server to send a login code to the phone. */
    public static void getLoginCode(String phone, HttpCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        // The tag is what cancel matches on; every running request with the same tag is dropped
        // together.
        request("loginGetCode", "POST", "/api/login/getCode", params, callback);
    }

    /** Logs in with the phone and the code the server sent. */
    public static void loginByCode(String phone, String code, String deviceId, HttpCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("device_id", deviceId);
        request("loginByCode", "POST", "/api/login/loginByCode", params, callback);
    }

    /** The signed-in user's base info; null when the request fails or the server refuses it. */
    public static void getBaseInfo(final ResultCallback<UserBean> callback) {
        CommonAppConfig config = CommonAppConfig.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        // Reads uid and token when the call is made; a null value is sent as an empty one by
        // encode.
        params.put("uid", config.getUid());
        params.put("token", config.getToken());
        request("getBaseInfo", "GET", "/api/user/baseInfo", params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only code 0 with at least one info entry yields a user, parsed from the first
                // entry; any other code gives null, the same as a network failure.
                callback.onResult(code == 0 && info.length > 0 ? JSON.parseObject(info[0], UserBean.class) : null);
            }

            @Override
            public void onError() {
                callback.onResult(null);
            }
        });
    }

    public static void cancel(String tag) {
        // The iterator works on a snapshot, so removing entries inside the loop doesn't disturb
        // it.
        for (Call call : CALLS) {
            if (call.tag.equals(tag)) {
                // Set before the connection is closed, so both execute, if it hasn't connected
                // yet, and the posted main-thread runnable see the cancel.
                call.cancelled = true;
                HttpURLConnection connection = call.connection;
                if (connection != null) {
                    // Closing the connection can abort a read or write that is blocked, so the
                    // worker ends early; its result is then dropped by the cancelled check.
                    connection.disconnect();
                }
                CALLS.remove(call);
            }
        }
    }

    private static void request(String tag, final String method, final String path,
                                final Map<String, String> params, final HttpCallback callback) {
        final Call call = new Call(tag);
        // Registered before the worker starts, so a cancel right after the call can still find it.
        CALLS.add(call);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    // encode runs on the worker too; UnsupportedEncodingException is an
                    // IOException, so it lands in the same catch.
                    body = execute(call, method, path, encode(params));
                } catch (IOException e) {
                    // Delivered as onError below.
                }
                final String reply = body;
                // Success and failure both cross to the main thread here, so the callbacks of
                // these requests run there and not on the worker.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed on every outcome, cancelled or not; if cancel already removed
                        // it, this does nothing.
                        CALLS.remove(call);
                        if (call.cancelled) {
                            return;
                        }
                        deliver(reply, callback);
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /** Calls onSuccess with each info entry as JSON text, or onError when there is no server JSON. */
    private static void deliver(String body, HttpCallback callback) {
        JSONObject obj = null;
        try {
            // A null body, from a failure, a non-200 status or a cancel before connecting, leads
            // straight to onError.
            obj = body == null ? null : JSON.parseObject(body);
        } catch (JSONException e) {
            // Not the server's JSON: onError below.
        }
        // A reply counts as the server's only if it has a code key; {"error":1} calls onError.
        if (obj == null || !obj.containsKey("code")) {
            callback.onError();
            return;
        }
        JSONArray array = obj.getJSONArray("info");
        // A missing info gives an empty array rather than null, so callers can check length
        // without a null check.
        String[] info = new String[array == null ? 0 : array.size()];
        for (int i = 0; i < info.length; i++) {
            Object item = array.get(i);
            // String entries pass as they are, while objects and numbers are turned back into JSON
            // text: {"id":"7"} stays as that text and 5 becomes "5".
            info[i] = item instanceof String ? (String) item : JSON.toJSONString(item);
        }
        // msg is null when the reply has no msg key.
        callback.onSuccess(obj.getIntValue("code"), obj.getString("msg"), info);
    }

    /** The reply body, or null when the server answered with an error status. */
    private static String execute(Call call, String method, String path, String form) throws IOException {
        String url = CommonAppConfig.getInstance().getServerUrl() + path;
        if (method.equals("GET")) {
            // GET sends the form as the query string; POST sends it as the body further down.
            url += "?" + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Published before the cancelled check, so a cancel either sees this connection and closes
        // it, or has already set the flag that is read next.
        call.connection = connection;
        if (call.cancelled) {
            return null;
        }
        try {
            // Allows 15 s to connect and 15 s to wait for data; a timeout throws, and request
            // turns that into onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, even another 2xx, returns null and so leads to onError;
            // the error body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads in 4 KB chunks until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Decodes as UTF-8 whatever charset the reply declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path out of this try, including a thrown IOException.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as empty, so a null uid gives uid=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Only values are URL-encoded, and the keys here are fixed literals; a value a b&c
            // becomes a+b%26c.
            form.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }
}
