// Stand-in for the mini-game SDK's logger (host program, not served): writes to logcat.
package com.mgc.leto.game.base.trace;

import android.util.Log;

public class LetoTrace {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e("Leto", msg);
    }
}
