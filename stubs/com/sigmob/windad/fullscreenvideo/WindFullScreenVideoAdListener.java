// Stands in for the Sigmob ad SDK (not served): the full-screen video callbacks.
package com.sigmob.windad.fullscreenvideo;

import com.sigmob.windad.WindAdError;

public interface WindFullScreenVideoAdListener {
    void onFullScreenVideoAdLoadError(WindAdError error, String placementId);
    void onFullScreenVideoAdLoadSuccess(String placementId);
    void onFullScreenVideoAdPreLoadSuccess(String placementId);
    void onFullScreenVideoAdPreLoadFail(String placementId);
    void onFullScreenVideoAdPlayStart(String placementId);
    void onFullScreenVideoAdPlayEnd(String placementId);
    void onFullScreenVideoAdPlayError(WindAdError error, String placementId);
    void onFullScreenVideoAdClicked(String placementId);
    void onFullScreenVideoAdClosed(String placementId);
}
