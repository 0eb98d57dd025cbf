/*
 * Shows one ad at a time in the container, as a horizontal row with a close button, and each
 * render replaces the previous view. An ad that arrives while no show is pending waits in received
 * until showAd. showWanted marks that the next answer should be rendered at once. Refresh is a
 * main-thread runnable that every render rearms through setRefresh. It requests a new ad with
 * showWanted set, so that ad replaces the current one. Both the close button and destroy cancel
 * the pending refresh.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynetor.ad.listener.AdBannerListener;
import com.cynetor.ad.models.Meta_Group;

/**
 * A banner in the given container: showAd shows the ad received (requesting one first when none
 * is waiting), with a close button; setRefresh(seconds) replaces it with a new ad periodically.
 */
public class BannerAd extends CynetorAd {
    private final Activity activity;
    private final ViewGroup container;
    private AdBannerListener listener;
    private int refreshSeconds;
    /**
     * The ad waiting for showAd; render clears it, so each received ad is shown at most once.
     */
    private Meta_Group received;
    /**
     * Set when a display was asked for before an ad arrived. Render, empty answers and failures
     * clear it, so a later answer is only held and not shown unasked.
     */
    private boolean showWanted;
    private View bannerView;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // When a request is already running, this tick is dropped without rearming; only a
            // later render rearms the refresh.
            if (!destroyed && !loading) {
                showWanted = true;
                request();
            }
        }
    };

    /** With autoLoad the ad is requested at once, ready for showAd. */
    public BannerAd(Activity activity, ViewGroup container, boolean autoLoad, int posid) {
        super(activity, posid, "banner");
        this.activity = activity;
        this.container = container;
        if (autoLoad) {
            request();
        }
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    /** Seconds between refreshes; 0 shows one ad only. */
    public void setRefresh(int seconds) {
        // Negative values are clamped to 0, which turns refresh off.
        refreshSeconds = Math.max(0, seconds);
        AdHttp.MAIN.removeCallbacks(refresh);
        // Armed only while a banner is on screen. For example, setRefresh(30) before the first ad
        // only stores 30, and render arms it when the ad appears.
        if (refreshSeconds > 0 && bannerView != null) {
            AdHttp.MAIN.postDelayed(refresh, refreshSeconds * 1000L);
        }
    }

    public void showAd() {
        // A held ad renders at once, with no new request.
        if (received != null) {
            render(received);
        } else {
            showWanted = true;
            // While a request is running nothing new is sent; because showWanted is now set, that
            // request's answer is rendered.
            if (!loading) {
                request();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        AdHttp.MAIN.removeCallbacks(refresh);
        // onAdDismiss is reported only when a banner was actually on screen.
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView = null;
            if (listener != null) {
                listener.onAdDismiss();
            }
        }
    }

    @Override
    void onReceived(Meta_Group ad) {
        if (listener != null) {
            listener.onAdReceive();
        }
        if (showWanted) {
            render(ad);
        } else {
            received = ad;
        }
    }

    private void render(Meta_Group ad) {
        // Clearing both first means the ad is consumed, and a later answer waits for the next
        // showAd or refresh.
        received = null;
        showWanted = false;
        if (bannerView != null) {
            container.removeView(bannerView);
        }
        LinearLayout view = adView(activity, ad, true);
        View close = button(activity, "\u00d7");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also stops the refresh chain, so no new banner reappears until showAd is
                // called again.
                AdHttp.MAIN.removeCallbacks(refresh);
                container.removeView(bannerView);
                bannerView = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        view.addView(close);
        bannerView = view;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Rearms the refresh for the new view and replaces any pending one, which keeps the
        // refresh cycle going ad after ad.
        setRefresh(refreshSeconds);
    }

    @Override
    void onEmpty() {
        // The pending show is dropped, so a later answer is held and not shown unasked.
        showWanted = false;
        super.onEmpty();
    }

    @Override
    void onFailed(String msg, int code) {
        showWanted = false;
        super.onFailed(msg, code);
    }
}
