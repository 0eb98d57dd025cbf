// Stand-in for the mini-game SDK's resource lookup (host program, not served): "R.type.name" ->
// the app's resource id by name.
package com.mgc.leto.game.base.utils;

import android.content.Context;

public class MResource {
    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
