package com.valvonor.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Callback of an app server request, called on the main thread. The server answers
 * {"code": int, "msg": text, "info": [..]}; code 0 means success.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    /** The request failed or the reply was not the server's JSON. */
    public void onError() {
    }

    /** Called last, after onSuccess or onError. */
    public void onFinish() {
    }

    /** Parses the reply body and calls onSuccess with each info entry as JSON text, or onError. */
    public void onResponse(String body) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(body);
        } catch (JSONException e) {
            obj = null;
        }
        if (obj == null || !obj.containsKey("code")) {
            onError();
            return;
        }
        JSONArray array = obj.getJSONArray("info");
        String[] info = new String[array == null ? 0 : array.size()];
        for (int i = 0; i < info.length; i++) {
            Object item = array.get(i);
            info[i] = item instanceof String ? (String) item : JSON.toJSONString(item);
        }
        onSuccess(obj.getIntValue("code"), obj.getString("msg"), info);
    }
}
