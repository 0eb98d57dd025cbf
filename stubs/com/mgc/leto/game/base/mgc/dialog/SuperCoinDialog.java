// Stand-in for the mini-game SDK's super-reward dialog (host program, not served).
package com.mgc.leto.game.base.mgc.dialog;

import android.app.Dialog;
import android.content.Context;

public class SuperCoinDialog extends Dialog {
    public SuperCoinDialog(Context context) {
        super(context);
    }

    /** Called when the game resumes under the dialog; nothing to restart here. */
    public void onResume() {
    }
}
