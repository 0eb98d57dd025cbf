/*
 * Adapts the SDK's full-screen video ad to the framework's BaseVideoAd contract. onInit builds one
 * request for the position id. load attaches the listener below to the SDK's shared ad object and
 * starts a load under a timeout. show plays the ad only when the SDK says it is ready for the
 * request's placement. SDK callbacks update the loading, loaded and mFailed flags inherited from
 * the base class and forward each event to mVideoAdListener, so onInit must run before load, and
 * load before show.
 */
package com.pelnefen.game.ad.sigmob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.BaseVideoAd;
import com.mgc.leto.game.base.be.IVideoAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.fullscreenvideo.WindFullScreenAdRequest;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAd;
import com.sigmob.windad.fullscreenvideo.WindFullScreenVideoAdListener;

@Keep
public class SigmobFullVideoAD extends BaseVideoAd {
    private static final String TAG = "SigmobFullVideoAD";

    public SigmobFullVideoAD(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IVideoAdListener listener) {
        super(context, container, adConfig, adLoadTimeout, listener);
    }

    /**
     * Shared SDK object, fetched on the first load and cleared by destroy; show reads it without a
     * null check, so it relies on load having run.
     */
    public WindFullScreenVideoAd windFullScreenVideoAd;
    /**
     * Built once in onInit; load and show both pass this same request, and show asks the SDK about
     * its placement id.
     */
    public WindFullScreenAdRequest request;
    /**
     * Receives the SDK events for this ad and keeps the base-class flags in step, so that loaded
     * is true once an ad is ready or playing, and the timeout is cancelled as soon as a load
     * outcome arrives.
     */
    public WindFullScreenVideoAdListener _fullScreenVideoAdListener = new WindFullScreenVideoAdListener() {

        @Override
        public void onFullScreenVideoAdLoadError(WindAdError windAdError, String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdLoadError:errorMessage = " + windAdError.getMessage());
            // A load error that arrives after a load has already succeeded is only logged, so it
            // cannot report failure for an ad that already reported onAdLoaded.
            if (!loaded) {
                loaded = false;
                loading = false;
                mFailed = true;
                // Cancelling the timer here keeps handlerTimeOut from sending a second onFailed
                // for the same load.
                clearTimeout();
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdInfo, windAdError.getMessage());
                }
            } else {
                LetoTrace.d(TAG, "ad loaded: skip the onFullScreenVideoAdLoadError:errorMessage = " + windAdError.getMessage());
            }
        }

        @Override
        public void onFullScreenVideoAdLoadSuccess(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdLoadSuccess");
            mFailed = false;
            loaded = true;
            loading = false;
            clearTimeout();
            if (mVideoAdListener != null) {
                mVideoAdListener.onAdLoaded(mAdInfo,1);
            }
        }

        // Preload outcomes are only logged; readiness is reported only through the load-success
        // callback.
        @Override
        public void onFullScreenVideoAdPreLoadSuccess(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdPreLoadSuccess");
        }

        @Override
        public void onFullScreenVideoAdPreLoadFail(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdPreLoadFail");
        }

        @Override
        public void onFullScreenVideoAdPlayStart(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdPlayStart");
            // Playback start also marks the ad as loaded, and the listener hears onPresent before
            // onVideoStart.
            mFailed = false;
            loaded = true;
            loading = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onPresent(mAdInfo);
                mVideoAdListener.onVideoStart(mAdInfo);
            }
        }

        @Override
        public void onFullScreenVideoAdPlayEnd(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdPlayEnd");
            // The play-end flag is set on mAdInfo before onVideoComplete, so the receiver can
            // already read it during that callback.
            if (mAdInfo != null) {
                mAdInfo.setVideoPlayEnd(true);
            }
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoComplete(mAdInfo);
            }
        }

        @Override
        public void onFullScreenVideoAdPlayError(WindAdError windAdError, String placementId) {
            // Unlike a load error, a play error is forwarded whatever the loaded flag says, and it
            // resets the flags.
            LetoTrace.d(TAG, "onFullScreenVideoAdPlayError:errorMessage = " + windAdError.getMessage());
            loaded = false;
            loading = false;
            mFailed = true;
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mAdInfo, windAdError.getMessage());
            }
        }

        @Override
        public void onFullScreenVideoAdClicked(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdClicked");
            if (mVideoAdListener != null) {
                mVideoAdListener.onClick(mAdInfo);
            }
        }

        @Override
        public void onFullScreenVideoAdClosed(String placementId) {
            LetoTrace.d(TAG, "onFullScreenVideoAdClosed");
            // Closing resets all three flags, so the ad counts as neither loaded nor failed until
            // the next load.
            loaded = false;
            loading = false;
            mFailed = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onDismissed(mAdInfo);
            }
        }
    };

    @Override
    public void onInit() {
        LetoTrace.d(TAG, "onInit...");
        // An exception while building the request is only printed.
        try {
            //创建全屏广告加载请求，请设置自己的广告位ID
            request = new WindFullScreenAdRequest(mPosId, null, null);

            // 启用锁屏展示广告
            request.setEnableScreenLockDisPlayAd(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void load() {
        LetoTrace.d(TAG, "load...");
        try {
            // The SDK needs an Activity both to load and to show; with any other context the
            // listener gets onFailed at once and no timer is started.
            if (mContext instanceof Activity) {
                if (windFullScreenVideoAd == null) {
                    windFullScreenVideoAd = WindFullScreenVideoAd.sharedInstance();
                }
                if (windFullScreenVideoAd != null) {
                    windFullScreenVideoAd.setWindFullScreenVideoAdListener(_fullScreenVideoAdListener);
                    windFullScreenVideoAd.loadAd((Activity) mContext, request);
                }
                // The timer started here is the one that the load callbacks cancel with
                // clearTimeout; if it expires first, handlerTimeOut reports the failure.
                loading = true;
                startTimeout();
            } else   {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdInfo, "context need activity");
                }
            }
        } catch (Exception ex) {
            // An exception on this path is only printed, and the listener hears nothing.
            ex.printStackTrace();
        }
    }

    @Override
    public void handlerTimeOut() {
        // 超时处理
        loaded = false;
        // A timeout clears loading and loaded and reports onFailed with a fixed message; mFailed
        // keeps its old value.
        loading = false;
        if (mVideoAdListener != null) {
            mVideoAdListener.onFailed(mAdInfo, "load time out");
        }
    }

    @Override
    public void show() {
        LetoTrace.d(TAG, "show...");
        try {
            if (mContext instanceof Activity) {
                // Readiness is asked of the SDK for the request's placement rather than taken from
                // the loaded flag.
                boolean isReady = windFullScreenVideoAd.isReady(request.getPlacementId());
                if (isReady) {
                    windFullScreenVideoAd.show((Activity) mContext, request);
                } else {
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onFailed(mAdInfo, "ad is not ready");
                    }
                }
            } else {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdInfo, "context need activity");
                }
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught, so any other exception from show reaches
            // the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        LetoTrace.d(TAG, "destroy...");
        try {
            // Clearing the flags first means a destroyed ad counts as neither loading nor loaded.
            loading = false;
            loaded = false;
            // The listener leaves the shared instance, and dropping the reference makes the next
            // load fetch the shared instance again.
            if (windFullScreenVideoAd != null) {
                windFullScreenVideoAd.setWindFullScreenVideoAdListener(null);
                windFullScreenVideoAd = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
