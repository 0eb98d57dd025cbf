// Stand-in for the mini-game SDK's app helper (host program, not served).
package com.mgc.leto.game.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class BaseAppUtil {
    /** The label of the installed package, or "" when it is not installed. */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
