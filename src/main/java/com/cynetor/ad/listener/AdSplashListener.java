package com.cynetor.ad.listener;

/**
 * Callbacks of a SplashAd.
 */
public interface AdSplashListener {
    void onAdClicked(int interactionType);

    void onAdDismissed();

    void onAdExposure();

    void onAdPresent();

    void onAdSkip();

    void onAdTick(long millisUntilFinished);

    void onError(String msg, int errorCode);

    void onNoAd();

    void onTimeout();
}
