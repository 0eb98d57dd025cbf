// Stands in for the Sigmob ad SDK (not served): an ad request for one placement id.
package com.sigmob.windad;

import java.util.Map;

public class WindAdRequest {
    private final String placementId;

    public WindAdRequest(String placementId, String userId, Map<String, Object> options) {
        if (placementId == null) {
            throw new IllegalArgumentException("placement id is null");
        }
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }

    /** Lock-screen display is not modelled here. */
    public void setEnableScreenLockDisPlayAd(boolean enable) { }
}
