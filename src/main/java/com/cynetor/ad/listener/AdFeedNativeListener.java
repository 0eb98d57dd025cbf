package com.cynetor.ad.listener;

/**
 * Callbacks of a FeedNativeAd (also used by the other feed ad types).
 */
public interface AdFeedNativeListener extends AdListener {
    void onAdClosed();

    void onAdLoad();

    void onRenderFail(String msg, int errorCode);

    void onRenderSuccess();
}
