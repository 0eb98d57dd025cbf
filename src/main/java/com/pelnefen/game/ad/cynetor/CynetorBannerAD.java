/*
 * Shows a cynetor banner inside the container the game supplies and reports its life cycle to the
 * game's IAdListener. onInit must have run before load, because load hands the SDK the
 * bannerListener and downloadListener that onInit builds; before that both fields are null. The
 * first load in an Activity creates the banner from the parsed position id, and later loads
 * register the listeners again and show the same banner. destroy clears the load flags and
 * releases the banner, and handlerTimeOut only reports a failure.
 */
package com.pelnefen.game.ad.cynetor;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.BaseAd;
import com.mgc.leto.game.base.be.IAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.cynetor.ad.listener.AdBannerListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.vo.view.AdsView;
import com.cynetor.ad.BannerAd;

/**
 * Banner adapter that creates one BannerAd on the first load and reuses it afterwards. It maps
 * the ad's callbacks onto the base flags (loaded, loading, mFailed) and onto IAdListener.
 */
@Keep
public class CynetorBannerAD extends BaseAd {
    private final static String TAG = "CynetorBannerAD";

    /**
     * Set by the first load that runs in an Activity. destroy does not reset it, so any later load
     * takes the reuse branch with the same instance.
     */
    public BannerAd bannerAd = null;
    /**
     * Attached to the banner on every load. It turns SDK events into changes to loaded, loading
     * and mFailed, followed by the matching IAdListener call.
     */
    public AdBannerListener bannerListener;
    /**
     * Download and install events from the banner are only logged; none of them reach IAdListener.
     */
    public AppDownloadListener downloadListener;

    public CynetorBannerAD(Context context, ViewGroup viewGroup, AdConfig adConfig, int adLoadTimeout, IAdListener adListener) {
        super(context, viewGroup, adConfig, adLoadTimeout, adListener);
    }

    /**
     * Only builds the two listener objects. Nothing is requested from the SDK until load runs.
     */
    @Override
    public void onInit() {
        try {
            bannerListener = new AdBannerListener() {
                @Override
                public void onAdClicked(int i) {
                    LetoTrace.d(TAG, "onAdClicked:" + i);
                    if (mAdListener != null) {
                        mAdListener.onClick(mAdInfo);
                    }
                }

                // A close clears all three flags so the adapter reads as idle again, marks the ad
                // info as played to the end, then reports onDismissed.
                @Override
                public void onAdClosed() {
                    LetoTrace.d(TAG, "onAdClose");
                    if (mAdInfo != null) {
                        mAdInfo.setVideoPlayEnd(true);
                    }
                    loaded = false;
                    loading = false;
                    mFailed = false;
                    if (mAdListener != null) {
                        mAdListener.onDismissed(mAdInfo);
                    }
                }

                // Does the same work as onAdClosed, so the game gets onDismissed whichever of the
                // two the SDK raises, and twice if it raises both.
                @Override
                public void onAdDismiss() {
                    LetoTrace.d(TAG, "onAdClose");
                    if (mAdInfo != null) {
                        mAdInfo.setVideoPlayEnd(true);
                    }
                    loaded = false;
                    loading = false;
                    mFailed = false;
                    if (mAdListener != null) {
                        mAdListener.onDismissed(mAdInfo);
                    }
                }

                @Override
                public void onAdExposure() {
                    LetoTrace.d(TAG, "onAdExposure");
                    if (mAdListener != null) {
                        mAdListener.onPresent(mAdInfo);
                    }
                }

                // On success the flags are set to loaded only, and onAdLoaded is called with 1 as
                // its second argument.
                @Override
                public void onAdReceive() {
                    LetoTrace.d(TAG, "onAdReceive");
                    mFailed = false;
                    loaded = true;
                    loading = false;
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(mAdInfo, 1);
                    }
                }

                // An error clears loaded and loading and sets mFailed. The SDK's message is
                // forwarded as the failure text, and the error code goes only to the log.
                @Override
                public void onError(String s, int i) {
                    LetoTrace.e(TAG, "errorMsg:" + s + ",errorCode:" + i);
                    loaded = false;
                    loading = false;
                    mFailed = true;
                    if (mAdListener != null) {
                        mAdListener.onFailed(mAdInfo, s);
                    }
                }

                @Override
                public void onNoAd() {
                    LetoTrace.d(TAG, "onNoAd");
                    loaded = false;
                    loading = false;
                    mFailed = true;
                    if (mAdListener != null) {
                        mAdListener.onFailed(mAdInfo, "noAd");
                    }
                }
            };

            downloadListener = new AppDownloadListener() {
                @Override
                public void onDownloadActive(String appName) {
                    LetoTrace.d(TAG, "onDownloadActive -- appName:" + appName);
                }

                @Override
                public void onDownloadFailed(String appName) {
                    LetoTrace.d(TAG, "onDownloadFailed -- appName:" + appName);
                }

                @Override
                public void onDownloadFinished(String appName) {
                    LetoTrace.d(TAG, "onDownloadFinished -- appName:" + appName);
                }

                @Override
                public void onDownloadPaused(String appName) {
                    LetoTrace.d(TAG, "onDownloadPaused -- appName:" + appName);
                }

                @Override
                public void onInstalled(String appName, String pkgName) {
                    LetoTrace.d(TAG, "onInstalled -- appName:" + appName + ",pkgName:" + pkgName);
                }

                @Override
                public void onAppOpened() {
                    LetoTrace.d(TAG, "onAppOpened");
                }

                @Override
                public void onProgress(float f) {
                    LetoTrace.d(TAG, "onProgress -- value:" + f);
                }
            };
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Only shows again a banner that load has already created. Before the first load it does
     * nothing, and SDK exceptions here are printed and dropped.
     */
    @Override
    public void show() {
        try {
            if (bannerAd != null) {
                LetoTrace.d(TAG, "cynetor bannerad show");
                bannerAd.showAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a container this only logs an error, and no IAdListener method is called.
     */
    @Override
    public void load() {
        try {

            if (mContainer != null) {
                if (bannerAd == null) {

                    // The SDK needs an Activity. With any other Context the game gets onFailed
                    // with context need activity and no banner is made, so the next load tries
                    // again.
                    if (mContext instanceof Activity) {
                        // An empty position id becomes "0" before parsing: "" gives 0 and "1234"
                        // gives 1234. A non-numeric id throws NumberFormatException, which the
                        // catch below reports through onFailed.
                        int id = Integer.parseInt(mPosId.equals("") ? "0" : mPosId);
                        bannerAd = AdsView.initBanner((Activity) mContext, mContainer, id, true);
                        bannerAd.setAdListener(bannerListener);
                        bannerAd.setRefresh(0);
                        bannerAd.setDownloadListener(downloadListener);

                        // The banner is shown right after set-up. Its outcome comes back only
                        // through bannerListener.
                        bannerAd.showAd();
                    } else {
                        if (mAdListener != null) {
                            mAdListener.onFailed(mAdInfo, "context need activity");
                        }
                        return;
                    }

                } else {
                    // In the reuse branch the listeners and refresh are set again before showAd,
                    // so the existing banner always reports to the current listener objects.
                    bannerAd.setAdListener(bannerListener);
                    bannerAd.setRefresh(0);
                    bannerAd.setDownloadListener(downloadListener);

                    bannerAd.showAd();
                }

                if (bannerAd != null) {
                    LetoTrace.d(TAG, "cynetor bannerad load");
                }

            } else {
                LetoTrace.e(TAG, "cynetor bannerad loadfail : because mContainer is null");
            }

        } catch (Exception e) {
            // Exceptions, a bad position id included, are printed and reported to the game as
            // onFailed with the exception message.
            e.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onFailed(mAdInfo, e.getMessage());
            }
        }
    }

    /**
     * Clears loaded and loading but leaves mFailed and the bannerAd reference as they are.
     */
    @Override
    public void destroy() {
        try {
            loading = false;
            loaded = false;
            if (bannerAd != null) {
                bannerAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a timeout as onFailed with the text load time out, without changing the flags or the
     * banner.
     */
    @Override
    public void handlerTimeOut() {
        if (mAdListener != null) {
            mAdListener.onFailed(mAdInfo, "load time out");
        }
    }
}
