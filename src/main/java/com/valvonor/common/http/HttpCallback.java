package com.valvonor.common.http;

/**
 * Callback of an app server request, called on the main thread.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    /** The request failed or the reply was not the server's JSON. */
    public void onError() {
    }

    /** Called last, after onSuccess or onError. */
    public void onFinish() {
    }
}
