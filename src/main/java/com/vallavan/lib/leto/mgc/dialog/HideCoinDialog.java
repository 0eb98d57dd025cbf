package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that offers to hide the coin float.
 */
public class HideCoinDialog extends Dialog {
    public HideCoinDialog(Context context) {
        super(context);
    }
}
