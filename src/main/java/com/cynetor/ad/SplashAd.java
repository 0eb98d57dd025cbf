/*
 * showAd starts the request and posts a WAIT_MILLIS timeout on the main thread, where the answer
 * also arrives, so the two never interleave. Each answer handler calls late(), which cancels the
 * timeout and reports whether it had already fired. An answer after the timeout is dropped
 * silently. A received ad fills the container, with a skip button at the top end counting down
 * over SHOW_MILLIS. close() is the one teardown, shared by skip, the countdown's finish and
 * destroy.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynetor.ad.listener.AdSplashListener;
import com.cynetor.ad.models.Meta_Group;

/**
 * A splash in the given container: showAd requests the ad and shows it for SHOW_MILLIS with a
 * skip button counting down, then dismisses it. No answer within WAIT_MILLIS is a timeout.
 */
public class SplashAd extends CynetorAd {
    static final long WAIT_MILLIS = 5000;
    static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final ViewGroup container;
    private AdSplashListener listener;
    private View splashView;
    private CountDownTimer countDown;
    /**
     * Set by the timeout runnable and reset by each showAd.
     */
    private boolean timedOut;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    public SplashAd(Activity activity, ViewGroup container, int posid) {
        super(activity, posid, "splash");
        this.activity = activity;
        this.container = container;
    }

    public void setAdListener(AdSplashListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    public void showAd() {
        // Ignored while a request runs or a splash is shown. After a timeout, loading stays true
        // until the late answer arrives.
        if (loading || splashView != null) {
            return;
        }
        timedOut = false;
        request();
        AdHttp.MAIN.postDelayed(timeout, WAIT_MILLIS);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancelling here means onTimeout never fires after destroy; close then removes any splash
        // and its countdown.
        AdHttp.MAIN.removeCallbacks(timeout);
        close();
    }

    /** True when the answer should be dropped (it came after the timeout). */
    private boolean late() {
        // Removing the callback first means the timeout and the answer callbacks never both report
        // for one showAd.
        AdHttp.MAIN.removeCallbacks(timeout);
        return timedOut;
    }

    @Override
    void onReceived(Meta_Group ad) {
        if (late()) {
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(adView(activity, ad, false), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The label starts at the full time; with SHOW_MILLIS at 5000 it shows 5.
        final TextView skip = button(activity, skipText(SHOW_MILLIS));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(dp(activity, 16), dp(activity, 16), dp(activity, 16), dp(activity, 16));
        frame.addView(skip, skipParams);
        splashView = frame;
        container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdPresent();
        }
        // Ticks about once a second. For example, 4300 ms left gives (4300 + 999) / 1000 = 5 on
        // the skip label.
        countDown = new CountDownTimer(SHOW_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skip.setText(skipText(millisUntilFinished));
                if (listener != null) {
                    listener.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // The view is removed before onAdDismissed, so it is already gone when the app is
                // told.
                close();
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        }.start();
    }

    private static String skipText(long millis) {
        // Rounds up to whole seconds: 5000 gives 5, 1 gives 1 and 0 gives 0.
        return "\u8df3\u8fc7 " + (millis + 999) / 1000;
    }

    private void close() {
        if (countDown != null) {
            // Cancelling stops further ticks, so a skipped splash never reaches onFinish and
            // onAdDismissed.
            countDown.cancel();
            countDown = null;
        }
        if (splashView != null) {
            container.removeView(splashView);
            splashView = null;
        }
    }

    @Override
    void onEmpty() {
        // Empty and failed answers also pass through late(), so neither follows an onTimeout.
        if (!late()) {
            super.onEmpty();
        }
    }

    @Override
    void onFailed(String msg, int code) {
        if (!late()) {
            super.onFailed(msg, code);
        }
    }
}
