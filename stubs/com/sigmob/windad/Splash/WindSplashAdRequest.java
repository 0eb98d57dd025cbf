// Stands in for the Sigmob ad SDK (not served): a splash request with the texts it shows.
package com.sigmob.windad.Splash;

import com.sigmob.windad.WindAdRequest;

import java.util.Map;

public class WindSplashAdRequest extends WindAdRequest {
    private boolean disableAutoHideAd;
    private String appTitle = "";
    private String appDesc = "";

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }

    /** true: a close leaves the splash in the container for the app to remove. */
    public void setDisableAutoHideAd(boolean disable) { disableAutoHideAd = disable; }
    public boolean isDisableAutoHideAd() { return disableAutoHideAd; }
    /** Seconds the fetch may take; the stand-in's fetch is immediate. */
    public void setFetchDelay(int seconds) { }
    public void setAppTitle(String title) { appTitle = title; }
    public String getAppTitle() { return appTitle; }
    public void setAppDesc(String desc) { appDesc = desc; }
    public String getAppDesc() { return appDesc; }
}
