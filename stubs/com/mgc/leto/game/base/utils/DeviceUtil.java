// Stand-in for the mini-game SDK's device helper (host program, not served): the system
// navigation bar, from the platform's own resources.
package com.mgc.leto.game.base.utils;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtil {
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /** The navigation bar's height in px, or 0 when the platform names none. */
    public static int getNavigationBarHeightIfRoom(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
