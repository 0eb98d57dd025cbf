package com.cynetor.ad.listener;

/**
 * Callbacks of a RewardVideoAd and its video screens.
 */
public interface AdRewardVideoListener {
    void onAdClick(int interactionType);

    void onAdClose();

    void onAdExpose();

    void onAdLoad();

    void onAdShow();

    void onError(String msg, int errorCode);

    void onNoAd();

    void onReward();

    void onVideoCached();

    void onVideoComplete();
}
