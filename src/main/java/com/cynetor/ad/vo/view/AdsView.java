/*
 * Static factories that each build one ad object from com.cynetor.ad by handing their arguments to
 * its constructor and returning it. Nothing is stored here, so each call makes a fresh instance.
 */
package com.cynetor.ad.vo.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cynetor.ad.BannerAd;
import com.cynetor.ad.FeedNativeListAd;
import com.cynetor.ad.FeedNativeAd;
import com.cynetor.ad.FeedRenderAd;
import com.cynetor.ad.InterstitialAd;
import com.cynetor.ad.RewardVideoAd;
import com.cynetor.ad.SplashAd;

import java.util.List;

public class AdsView {
    /**
     * The arguments reach the BannerAd constructor in a different order: activity, container,
     * autoLoad, posid.
     */
    public static BannerAd initBanner(Activity activity, ViewGroup container, int posid, boolean autoLoad) {
        return new BannerAd(activity, container, autoLoad, posid);
    }

    public static FeedNativeAd initFeedNative(Activity activity, ViewGroup container, int posid) {
        return new FeedNativeAd(activity, container, posid);
    }

    /**
     * The data list and the RecyclerView adapter go to the FeedNativeListAd constructor together
     * with the activity and posid.
     */
    public static FeedNativeListAd initFeedNativeList(Activity activity, int posid, List<?> data, RecyclerView.Adapter adapter) {
        return new FeedNativeListAd(activity, posid, data, adapter);
    }

    public static FeedRenderAd initFeedRender(Activity activity, int posid) {
        return new FeedRenderAd(activity, posid);
    }

    public static InterstitialAd initInterstitial(Activity activity, int posid) {
        return new InterstitialAd(activity, posid);
    }

    /**
     * Unlike the other factories, this one takes a Context rather than an Activity.
     */
    public static RewardVideoAd initRewardVideo(Context context, int posid) {
        return new RewardVideoAd(context, posid);
    }

    public static SplashAd initSplash(Activity activity, ViewGroup container, int posid) {
        return new SplashAd(activity, container, posid);
    }
}
