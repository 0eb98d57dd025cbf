package com.cynetor.ad.listener;

/**
 * The callbacks the banner, interstitial, splash and feed ads share.
 */
public interface AdListener {
    void onAdClicked(int interactionType);

    void onAdExposure();

    void onError(String msg, int errorCode);

    void onNoAd();
}
