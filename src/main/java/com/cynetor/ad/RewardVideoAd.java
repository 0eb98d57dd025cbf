/*
 * Keeps the loaded ad until showAd passes it to ZHRewardVideoActivity in the intent. That activity
 * then reports clicks and exposure to the listeners set on it. adListener is never set here.
 * onEmpty and onFailed are overridden so they still reach this type's own listener. A request that
 * fails or finds no ad leaves any earlier unshown ad in place.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cynetor.ad.listener.AdRewardVideoListener;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivity;

/**
 * A reward video: loadAd fetches the ad, showAd plays it in ZHRewardVideoActivity, which reports
 * to the listeners handed to it (clicks and exposure included). One show per load.
 */
public class RewardVideoAd extends CynetorAd {
    private AdRewardVideoListener listener;
    private Meta_Group ad;

    public RewardVideoAd(Context context, int posid) {
        super(context, posid, "rewardvideo");
    }

    public void setAdListener(AdRewardVideoListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (!loading) {
            request();
        }
    }

    public void showAd(Activity activity) {
        if (ad == null) {
            onFailed("ad not loaded", ERROR_NOT_LOADED);
            return;
        }
        // These setters are called on the activity class, so each show replaces the listeners any
        // earlier show gave it.
        ZHRewardVideoActivity.setAdListener(listener);
        ZHRewardVideoActivity.setAppDownloadListener(downloadListener);
        Intent intent = new Intent(activity, ZHRewardVideoActivity.class);
        intent.putExtra("adData", ad);
        // Any orientation other than landscape, including undefined, counts as portrait.
        intent.putExtra("isPortrait", activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        // Cleared before the start, so each load allows one show; a second call reports
        // ERROR_NOT_LOADED.
        ad = null;
        activity.startActivity(intent);
    }

    @Override
    void onReceived(Meta_Group received) {
        ad = received;
        if (listener != null) {
            listener.onAdLoad();
        }
    }

    @Override
    void onEmpty() {
        if (listener != null) {
            listener.onNoAd();
        }
    }

    @Override
    void onFailed(String msg, int code) {
        if (listener != null) {
            listener.onError(msg, code);
        }
    }
}
