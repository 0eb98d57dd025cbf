// Stands in for the Sigmob ad SDK (not served): the shared rewarded video ad. A load answers
// after LOAD_MILLIS on the main looper (an empty placement id fails with an error); a loaded
// placement is ready until shown; show plays start, then after PLAY_MILLIS end and closed with a
// complete reward; close() while playing (the user's close) closes with an incomplete one.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindVideoAd;

public class WindRewardedVideoAd extends WindVideoAd<WindRewardedVideoAdListener> {
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();

    public static WindRewardedVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(Activity activity, WindRewardAdRequest request) {
        return load(request);
    }

    public boolean show(Activity activity, WindRewardAdRequest request) {
        return play(request);
    }

    /** The user closes the playing ad before its end. */
    public void close() {
        String id = stopPlay();
        if (id != null && listener != null) {
            listener.onVideoAdClosed(new WindRewardInfo(false), id);
        }
    }

    @Override
    protected void onLoadSuccess(WindRewardedVideoAdListener listener, String id) {
        listener.onVideoAdLoadSuccess(id);
    }

    @Override
    protected void onLoadError(WindRewardedVideoAdListener listener, WindAdError error, String id) {
        listener.onVideoAdLoadError(error, id);
    }

    @Override
    protected void onPlayStart(WindRewardedVideoAdListener listener, String id) {
        listener.onVideoAdPlayStart(id);
    }

    @Override
    protected void onPlayEnd(WindRewardedVideoAdListener listener, String id) {
        listener.onVideoAdPlayEnd(id);
        listener.onVideoAdClosed(new WindRewardInfo(true), id);
    }
}
