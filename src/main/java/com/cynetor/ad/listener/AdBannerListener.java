package com.cynetor.ad.listener;

/**
 * Callbacks of a BannerAd.
 */
public interface AdBannerListener {
    void onAdClicked(int interactionType);

    void onAdClosed();

    void onAdDismiss();

    void onAdExposure();

    void onAdReceiv();

    void onError(String msg, int errorCode);

    void onNoAd();
}
