/*
 * Splash ad callbacks on top of the shared ones, plus countdown ticks.
 */
package com.cynetor.ad.listener;

/**
 * Callbacks of a SplashAd.
 */
public interface AdSplashListener extends AdListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdSkip();

    void onAdTick(long millisUntilFinished);

    void onTimeout();
}
