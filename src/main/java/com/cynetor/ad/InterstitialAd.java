/*
 * loadAd keeps the received ad and showAd consumes it, so each load allows one show. A further
 * showAd reports ERROR_NOT_LOADED through onError. The dialog reports onAdClosed from its dismiss
 * listener, so the close button, the back key and destroy all share one closing path. A newer
 * answer replaces an ad that was not yet shown.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.cynetor.ad.listener.AdBannerListener;
import com.cynetor.ad.models.Meta_Group;

/**
 * An interstitial: loadAd fetches the ad, showAd shows it in a dialog with a close button.
 * Reports through the banner's listener (received, exposure, click, closed, error, no ad).
 */
public class InterstitialAd extends CynetorAd {
    private final Activity activity;
    private AdBannerListener listener;
    private Meta_Group ad;
    private Dialog dialog;

    public InterstitialAd(Activity activity, int posid) {
        super(activity, posid, "interstitial");
        this.activity = activity;
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    public void loadAd() {
        if (!loading) {
            request();
        }
    }

    public void showAd() {
        if (ad == null) {
            // Goes through the base onFailed to the listener's onError.
            onFailed("ad not loaded", ERROR_NOT_LOADED);
            return;
        }
        LinearLayout view = adView(activity, ad, false);
        // Cleared once the view is built, so a second showAd needs a new load.
        ad = null;
        View close = button(activity, "\u00d7");
        view.addView(close);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the dismiss listener below, which reports onAdClosed.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dismissing here also reports onAdClosed through the dismiss listener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    void onReceived(Meta_Group received) {
        // Replaces any earlier ad that was loaded but not shown.
        ad = received;
        if (listener != null) {
            listener.onAdReceive();
        }
    }
}
