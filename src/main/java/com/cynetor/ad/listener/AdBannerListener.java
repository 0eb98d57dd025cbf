package com.cynetor.ad.listener;

/**
 * Callbacks of a BannerAd.
 */
public interface AdBannerListener extends AdListener {
    void onAdClosed();

    void onAdDismiss();

    void onAdReceive();
}
