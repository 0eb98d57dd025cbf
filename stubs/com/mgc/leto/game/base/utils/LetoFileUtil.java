// Stand-in for the mini-game SDK's file helper (host program, not served): a long per key in
// SharedPreferences (GameUtil reads it back).
package com.mgc.leto.game.base.utils;

import android.content.Context;

public class LetoFileUtil {
    static final String PREFS = "leto_user";

    public static void saveLongForCurrentUser(Context context, long value, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
