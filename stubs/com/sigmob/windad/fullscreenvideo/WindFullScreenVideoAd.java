// Stands in for the Sigmob ad SDK (not served): the shared full-screen video ad. A load answers
// after LOAD_MILLIS on the main looper (an empty placement id fails with an error); a loaded
// placement is ready until shown; show plays start, then after PLAY_MILLIS end and closed.
package com.sigmob.windad.fullscreenvideo;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindVideoAd;

public class WindFullScreenVideoAd extends WindVideoAd<WindFullScreenVideoAdListener> {
    private static final WindFullScreenVideoAd sInstance = new WindFullScreenVideoAd();

    public static WindFullScreenVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindFullScreenVideoAdListener(WindFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(Activity activity, WindFullScreenAdRequest request) {
        return load(request);
    }

    public boolean show(Activity activity, WindFullScreenAdRequest request) {
        return play(request);
    }

    @Override
    protected void onLoadSuccess(WindFullScreenVideoAdListener listener, String id) {
        listener.onFullScreenVideoAdLoadSuccess(id);
    }

    @Override
    protected void onLoadError(WindFullScreenVideoAdListener listener, WindAdError error, String id) {
        listener.onFullScreenVideoAdLoadError(error, id);
    }

    @Override
    protected void onPlayStart(WindFullScreenVideoAdListener listener, String id) {
        listener.onFullScreenVideoAdPlayStart(id);
    }

    @Override
    protected void onPlayEnd(WindFullScreenVideoAdListener listener, String id) {
        listener.onFullScreenVideoAdPlayEnd(id);
        listener.onFullScreenVideoAdClosed(id);
    }
}
