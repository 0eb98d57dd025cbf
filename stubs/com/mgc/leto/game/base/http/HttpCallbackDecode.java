// Stand-in for the mini-game SDK's decoding HTTP callback (host program, not served).
package com.mgc.leto.game.base.http;

import android.content.Context;

import com.mgc.leto.game.base.trace.LetoTrace;

public abstract class HttpCallbackDecode<T> {
    public HttpCallbackDecode(Context context, String message) {
    }

    public abstract void onDataSuccess(T data);

    public void onFailure(String code, String msg) {
        LetoTrace.e("HttpCallbackDecode", code + ": " + msg);
    }
}
