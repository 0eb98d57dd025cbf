// Stands in for the Sigmob ad SDK (not served): the shared full-screen video ad. A load answers
// after LOAD_MILLIS on the main looper (an empty placement id fails with an error); a loaded
// placement is ready until shown; show plays start, then after PLAY_MILLIS end and closed.
package com.sigmob.windad.fullscreenvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindFullScreenVideoAd {
    public static final long LOAD_MILLIS = 2000;
    public static final long PLAY_MILLIS = 5000;
    private static final WindFullScreenVideoAd sInstance = new WindFullScreenVideoAd();
    private final Set<String> ready = new HashSet<>();
    private WindFullScreenVideoAdListener listener;

    public static WindFullScreenVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindFullScreenVideoAdListener(WindFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(Activity activity, WindFullScreenAdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        final String id = request.getPlacementId();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!id.isEmpty()) {
                    ready.add(id);
                }
                if (listener == null) {
                    return;
                }
                if (id.isEmpty()) {
                    listener.onFullScreenVideoAdLoadError(new WindAdError("placement id is empty"), id);
                } else {
                    listener.onFullScreenVideoAdLoadSuccess(id);
                }
            }
        }, LOAD_MILLIS);
        return true;
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public boolean show(Activity activity, WindFullScreenAdRequest request) {
        final String id = request.getPlacementId();
        if (!ready.remove(id)) {
            return false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFullScreenVideoAdPlayStart(id);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFullScreenVideoAdPlayEnd(id);
                    listener.onFullScreenVideoAdClosed(id);
                }
            }
        }, PLAY_MILLIS);
        return true;
    }
}
