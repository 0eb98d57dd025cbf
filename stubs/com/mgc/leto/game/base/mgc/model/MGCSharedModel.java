// Stand-in for the mini-game SDK's shared coin model (host program, not served): the host's coin
// config as plain static fields the host (or a test) sets; the float's position is kept in
// SharedPreferences.
package com.mgc.leto.game.base.mgc.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.mgc.leto.game.base.mgc.bean.BenefitSettings;

public class MGCSharedModel {
    public static boolean initOK;
    public static boolean coinConfigInited;
    public static boolean coinEnabled;
    public static boolean coinEnabledH5;
    public static boolean showCoinFloat;
    public static boolean userShowCoinFloat = true; // false once the user hid the float
    public static int todayCoinFloatReceivableCoin;
    public static int todayCoin;
    public static int myCoin;
    public static int circleTime;
    public static int highCoinInterval;
    public static int local_timer_time;             // ms per round
    public static int local_timer_max_num;
    public static boolean local_timer_logout_show;
    public static int local_timer_coins_max_multiple;
    public static BenefitSettings benefitSettings;
    public static int surplus_num;
    public static int user_finish_num;
    public static int user_today_finish_num;

    public static boolean isCoinConfigInited() {
        return coinConfigInited;
    }

    public static boolean shouldShowCoinFloat(Context context) {
        return userShowCoinFloat;
    }

    /** The saved float position, or (-1, -1) when none was saved. */
    public static Point getCoinFloatPos(Context context) {
        SharedPreferences sp = prefs(context);
        return new Point(sp.getInt("x", -1), sp.getInt("y", -1));
    }

    public static void setCoinFloatPos(Context context, int x, int y) {
        prefs(context).edit().putInt("x", x).putInt("y", y).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("leto_coin_float", Context.MODE_PRIVATE);
    }
}
