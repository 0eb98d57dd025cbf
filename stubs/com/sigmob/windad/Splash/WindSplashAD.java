// Stands in for the Sigmob ad SDK (not served): fetches the splash and shows it in the container
// (title, description and a "Skip" control tagged "close"); an empty placement id shows nothing
// and reports the splash as closed.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the splash on the next main-looper turn from the request's title and description alone,
 * with no network fetch, unlike the Sigmob SDK, which loads its splash ad from Sigmob's servers
 * before showing it.
 */
public class WindSplashAD {

    public WindSplashAD(final Activity activity, final ViewGroup container, final WindSplashAdRequest request,
                        final WindSplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.getPlacementId().isEmpty()) {
                    listener.onSplashClosed();
                    return;
                }
                final LinearLayout splash = new LinearLayout(activity);
                splash.setOrientation(LinearLayout.VERTICAL);
                splash.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
                splash.addView(text(activity, request.getAppTitle()));
                splash.addView(text(activity, request.getAppDesc()));
                Button close = new Button(activity);
                close.setText("Skip");
                close.setTag("close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!request.isDisableAutoHideAd()) {
                            container.removeView(splash);
                        }
                        listener.onSplashClosed();
                    }
                });
                splash.addView(close);
                splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSplashAdClicked();
                    }
                });
                container.addView(splash);
            }
        });
    }

    private static TextView text(Activity activity, String s) {
        TextView view = new TextView(activity);
        view.setText(s);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
