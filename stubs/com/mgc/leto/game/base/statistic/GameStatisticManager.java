// Stand-in for the mini-game SDK's statistics upload (host program, not served): logs the event.
package com.mgc.leto.game.base.statistic;

import android.content.Context;

import com.mgc.leto.game.base.trace.LetoTrace;

public class GameStatisticManager {
    public static void statisticBenefitLog(Context context, String appId, int type, int a, int b, int c, int d,
                                           String source, int e) {
        LetoTrace.d("GameStatisticManager", "benefit log " + appId + " type " + type + " " + source);
    }
}
