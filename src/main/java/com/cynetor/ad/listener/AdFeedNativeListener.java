package com.cynetor.ad.listener;

/**
 * Callbacks of a FeedNativeAd (also used by the other feed ad types).
 */
public interface AdFeedNativeListener {
    void onAdClicked(int interactionType);

    void onAdClosed();

    void onAdExposure();

    void onAdLoad();

    void onError(String msg, int errorCode);

    void onNoAd();

    void onRenderFail(String msg, int errorCode);

    void onRenderSuccess();
}
