// Stand-in for the mini-game SDK's game helper (host program, not served): reads a long that
// LetoFileUtil saved, 0 when none.
package com.mgc.leto.game.base.utils;

import android.content.Context;

public class GameUtil {
    public static long loadLongForCurrentUser(Context context, String key) {
        return context.getSharedPreferences(LetoFileUtil.PREFS, Context.MODE_PRIVATE).getLong(key, 0);
    }
}
