package com.cynetor.ad;

import android.app.Activity;
import android.view.View;

import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.models.Meta_Group;

/**
 * A feed ad the SDK renders for the app to place: loadAd fetches and renders it, getAdView
 * returns the view (null until rendered).
 */
public class FeedRenderAd extends CynetorAd {
    private final Activity activity;
    private AdFeedNativeListener listener;
    private View adView;

    public FeedRenderAd(Activity activity, int posid) {
        super(activity, posid, "feedrender");
        this.activity = activity;
    }

    public void setAdListener(AdFeedNativeListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    public void loadAd() {
        if (!loading) {
            request();
        }
    }

    public View getAdView() {
        return adView;
    }

    @Override
    void onReceived(Meta_Group ad) {
        adView = adView(activity, ad, false);
        if (listener != null) {
            listener.onAdLoad();
            listener.onRenderSuccess();
        }
    }
}
