// Stand-in for the mini-game SDK's coin dialogs (host program, not served): each is a plain
// dialog showing the coins; dismissing it calls the listener's onExit with those coins.
package com.mgc.leto.game.base.mgc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mgc.leto.game.base.api.mgc.RedPackRequest;
import com.mgc.leto.game.base.mgc.bean.CoinDialogScene;
import com.mgc.leto.game.base.mgc.dialog.IMGCCoinDialogListener;
import com.mgc.leto.game.base.mgc.dialog.SuperCoinDialog;

public class MGCDialogUtil {
    public static SuperCoinDialog showSuperCoinDialog(Activity activity, String title, int coin, int rewarded,
                                                      CoinDialogScene scene, IMGCCoinDialogListener listener) {
        return show(new SuperCoinDialog(activity), "超级奖励 +" + coin, coin, listener);
    }

    public static Dialog showRedPackDialogForWorkflow1(Context context, RedPackRequest request) {
        return show(new Dialog(context), "红包 +" + request.coin, request.coin, request.listener);
    }

    public static Dialog showMGCCoinDialog(Activity activity, String title, int coin, int videoRatio,
                                           CoinDialogScene scene, IMGCCoinDialogListener listener) {
        return show(new Dialog(activity), "金币 +" + coin, coin, listener);
    }

    private static <D extends Dialog> D show(D dialog, String text, final int coin, final IMGCCoinDialogListener listener) {
        TextView view = new TextView(dialog.getContext());
        view.setId(android.R.id.message);
        view.setText(text);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onExit(false, coin);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
