/*
 * Renders each received ad into the container after clearing all of the container's children, so
 * at most one ad view remains. Every answer reports onAdLoad. It then reports onRenderFail with
 * ERROR_RENDER when the ad has neither image nor title, or onRenderSuccess once the view is added.
 * The close button removes only the ad view, and destroy empties the container.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.models.Meta_Group;

/**
 * A native feed ad rendered into the given container (image, title and a close button);
 * each loadAd requests a new ad that replaces the one shown.
 */
public class FeedNativeAd extends CynetorAd {
    private final Activity activity;
    private final ViewGroup container;
    private AdFeedNativeListener listener;

    public FeedNativeAd(Activity activity, ViewGroup container, int posid) {
        super(activity, posid, "feed");
        this.activity = activity;
        this.container = container;
    }

    public void setAdListener(AdFeedNativeListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    public void loadAd() {
        // A call while a request is running is ignored; that request's answer replaces the view.
        if (!loading) {
            request();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes every child of the container, not only the ad.
        container.removeAllViews();
    }

    @Override
    void onReceived(Meta_Group ad) {
        // Cleared before the render check, so even an ad with nothing to show removes the previous
        // one.
        container.removeAllViews();
        if (listener != null) {
            listener.onAdLoad();
        }
        if (StringUtils.isEmpty(ad.getImage_Url()) && StringUtils.isEmpty(ad.getAd_Title())) {
            if (listener != null) {
                listener.onRenderFail("ad has no image or title", ERROR_RENDER);
            }
            return;
        }
        final LinearLayout view = adView(activity, ad, false);
        View close = button(activity, "\u00d7");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this view; the next loadAd renders a new ad again.
                container.removeView(view);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        view.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (listener != null) {
            listener.onRenderSuccess();
        }
    }
}
