// Stand-in for the mini-game SDK's third-party tracking (host program, not served): logs the dots.
package com.mgc.leto.game.base.dot;

import android.content.Context;

import com.mgc.leto.game.base.trace.LetoTrace;

public class ThirdDotManager {
    public static void sendCoinFloatShow(Context context, int type) {
        LetoTrace.d("ThirdDotManager", "coin float show, type " + type);
    }

    public static void sendCoinFloatHide(Context context, int type) {
        LetoTrace.d("ThirdDotManager", "coin float hide, type " + type);
    }

    public static void sendCoinFloatClick(Context context, int type) {
        LetoTrace.d("ThirdDotManager", "coin float click, type " + type);
    }
}
