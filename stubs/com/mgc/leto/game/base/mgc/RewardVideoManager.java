// Stand-in for the mini-game SDK's reward-video bookkeeping (host program, not served): answers
// from the values the host (or a test) sets.
package com.mgc.leto.game.base.mgc;

import android.content.Context;

public class RewardVideoManager {
    public static int leftVideoNumber;        // reward videos left today
    public static int userLiveDay;            // days since the user first played
    public static int rewardedVideoCoinNumber; // coins one red packet gives

    public static long getLeftVideoNumber(Context context) {
        return leftVideoNumber;
    }

    public static long getUserLiveDay(Context context) {
        return userLiveDay;
    }

    public static long getRewardedVideoCoinNumber(Context context) {
        return rewardedVideoCoinNumber;
    }
}
