// Stands in for the Sigmob ad SDK (not served): the shared rewarded video ad. A load answers
// after LOAD_MILLIS on the main looper (an empty placement id fails with an error); a loaded
// placement is ready until shown; show plays start, then after PLAY_MILLIS end and closed with a
// complete reward; close() while playing (the user's close) closes with an incomplete one.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    public static final long LOAD_MILLIS = 2000;
    public static final long PLAY_MILLIS = 5000;
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();
    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;
    private Handler playHandler;
    private Runnable playEnd;
    private String playingId;

    public static WindRewardedVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(Activity activity, WindRewardAdRequest request) {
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
                    listener.onVideoAdLoadError(new WindAdError("placement id is empty"), id);
                } else {
                    listener.onVideoAdLoadSuccess(id);
                }
            }
        }, LOAD_MILLIS);
        return true;
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public boolean show(Activity activity, WindRewardAdRequest request) {
        final String id = request.getPlacementId();
        if (!ready.remove(id)) {
            return false;
        }
        playingId = id;
        playHandler = new Handler(Looper.getMainLooper());
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayStart(id);
                }
            }
        });
        playEnd = new Runnable() {
            @Override
            public void run() {
                playEnd = null;
                if (listener != null) {
                    listener.onVideoAdPlayEnd(id);
                    listener.onVideoAdClosed(new WindRewardInfo(true), id);
                }
            }
        };
        playHandler.postDelayed(playEnd, PLAY_MILLIS);
        return true;
    }

    /** The user closes the playing ad before its end. */
    public void close() {
        if (playEnd == null) {
            return;
        }
        playHandler.removeCallbacks(playEnd);
        playEnd = null;
        if (listener != null) {
            listener.onVideoAdClosed(new WindRewardInfo(false), playingId);
        }
    }
}
