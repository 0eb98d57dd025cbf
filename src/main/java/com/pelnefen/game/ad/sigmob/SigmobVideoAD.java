/*
 * Adapts the SDK's rewarded video ad to the framework's BaseVideoAd contract. onInit builds one
 * request for the position id. load attaches the listener below to the SDK's shared rewarded-video
 * object and starts a load under a timeout. show plays the ad only when the SDK reports it ready
 * for that placement. SDK callbacks update the inherited loading, loaded and mFailed flags and
 * forward each event to mVideoAdListener. A close reports whether the reward was earned through
 * the play-end flag on mAdInfo, so onInit must run before load, and load before show.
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
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

@Keep
public class SigmobVideoAD extends BaseVideoAd {
    private static final String TAG = "SigmobVideoAD";

    public SigmobVideoAD(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IVideoAdListener listener) {
        super(context, container, adConfig, adLoadTimeout, listener);

    }
    /**
     * Built once in onInit and reused by every load and show; show also reads its placement id.
     */
    public WindRewardAdRequest request;
    /**
     * Shared SDK object, fetched on the first load and cleared by destroy; show uses it without a
     * null check.
     */
    public WindRewardedVideoAd windRewardedVideoAd;
    public WindRewardedVideoAdListener _rewardedVideoAdListener = new WindRewardedVideoAdListener() {

        @Override
        public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
            LetoTrace.d(TAG, "onVideoAdLoadError:errorMessage = " + windAdError.getMessage());
            // An error arriving after a successful load is only logged, so an ad that reported
            // onAdLoaded is never turned into a failure by it.
            if (!loaded) {
                loaded = false;
                loading = false;
                mFailed = true;
                // Cancelling the timer stops handlerTimeOut from sending a second onFailed for the
                // same load.
                clearTimeout();
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdInfo, windAdError.getMessage());
                }
            } else {
                LetoTrace.d(TAG, "ad loaded: skip the onVideoAdLoadError:errorMessage = " + windAdError.getMessage());
            }
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            LetoTrace.d(TAG, "onVideoAdLoadSuccess");
            mFailed = false;
            loaded = true;
            loading = false;
            clearTimeout();
            if (mVideoAdListener != null) {
                mVideoAdListener.onAdLoaded(mAdInfo,1);
            }
        }

        // Preload outcomes are only logged; readiness is reported only through
        // onVideoAdLoadSuccess.
        @Override
        public void onVideoAdPreLoadSuccess(String placementId) {
            LetoTrace.d(TAG, "onVideoAdPreLoadSuccess");
        }

        @Override
        public void onVideoAdPreLoadFail(String placementId) {
            LetoTrace.d(TAG, "onVideoAdPreLoadFail");
        }

        @Override
        public void onVideoAdPlayStart(String placementId) {
            LetoTrace.d(TAG, "onVideoAdPlayStart");
            // Playback start also marks the ad as loaded; the listener hears onPresent and then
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
        public void onVideoAdPlayEnd(String placementId) {
            LetoTrace.d(TAG, "onVideoAdPlayEnd");
            // The flag is set before onVideoComplete so the receiver can read it inside that
            // callback.
            if (mAdInfo != null) {
                mAdInfo.setVideoPlayEnd(true);
            }
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoComplete(mAdInfo);
            }
        }

        @Override
        public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
            // A play error is forwarded whatever the loaded flag says, and it resets the flags.
            LetoTrace.d(TAG, "onVideoAdPlayError:errorMessage = " + windAdError.getMessage());
            loaded = false;
            loading = false;
            mFailed = true;
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mAdInfo, windAdError.getMessage());
            }
        }

        @Override
        public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
            LetoTrace.d(TAG, "onVideoAdClosed:isComplete = " + windRewardInfo.isComplete());
            // The close also sets the play-end flag when the SDK reports the reward complete, so a
            // reward still counts if no play-end event arrived; an incomplete close leaves the
            // flag as it was.
            if (windRewardInfo.isComplete()) {
                if (mAdInfo != null) {
                    mAdInfo.setVideoPlayEnd(true);
                }
            }
            // After the close, the ad counts as neither loaded nor failed until the next load.
            loaded = false;
            loading = false;
            mFailed = false;
            if (mVideoAdListener != null) {
                mVideoAdListener.onDismissed(mAdInfo);
            }
        }

        @Override
        public void onVideoAdClicked(String placementId) {
            LetoTrace.d(TAG, "onVideoAdClicked");
            if (mVideoAdListener != null) {
                mVideoAdListener.onClick(mAdInfo);
            }
        }
    };

    @Override
    public void onInit() {
        // An exception while building the request is only printed.
        try {
            //创建激励广告加载请求，请设置自己的广告位ID
            request = new WindRewardAdRequest(mPosId, null, null);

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
            // Loading and showing both need an Activity; any other context fails at once with
            // onFailed and starts no timer.
            if (mContext instanceof Activity) {
                if (windRewardedVideoAd == null) {
                    windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
                }
                if (windRewardedVideoAd != null) {
                    windRewardedVideoAd.setWindRewardedVideoAdListener(_rewardedVideoAdListener);
                }
                windRewardedVideoAd.loadAd((Activity) mContext, request);
                // The timer started here is cancelled by the load callbacks; if it expires first,
                // handlerTimeOut reports the failure.
                loading = true;
                startTimeout();
            } else {
                if (mVideoAdListener != null) {
                    mVideoAdListener.onFailed(mAdInfo, "context need activity");
                }
            }
        } catch (Exception ex) {
            // Unlike the full-screen variant, an exception while loading is also reported to the
            // listener, with the exception's message added.
            ex.printStackTrace();
            if (mVideoAdListener != null) {
                mVideoAdListener.onFailed(mAdInfo, "load exception "  + ex.getLocalizedMessage());
            }
        }

    }

    @Override
    public void handlerTimeOut() {
        // 超时处理
        loaded = false;
        // A timeout clears loading and loaded and reports a fixed message; mFailed is left
        // unchanged.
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
                // Readiness comes from the SDK for the request's placement, not from the loaded
                // flag.
                boolean isReady = windRewardedVideoAd.isReady(request.getPlacementId());
                if (isReady) {
                    windRewardedVideoAd.show((Activity) mContext, request);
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
            // Only IllegalArgumentException is caught, so other exceptions from show reach the
            // caller.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            loading = false;
            loaded = false;
            // Detaching the listener stops further SDK events from reaching this object, and
            // clearing the reference makes the next load fetch the shared instance again.
            if (windRewardedVideoAd != null) {
                windRewardedVideoAd.setWindRewardedVideoAdListener(null);
                windRewardedVideoAd = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
