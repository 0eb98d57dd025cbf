/*
 * Shows a short toast using the Application instance, so callers don't need a context of their
 * own.
 */
package lib.core.common.utils;

import android.widget.Toast;

import com.valvonor.common.CommonAppContext;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(CommonAppContext.sInstance, text, Toast.LENGTH_SHORT).show();
    }
}
