/*
 * Loads a cynetor native feed ad into a LinearLayout host and reports its life cycle to the game's
 * IAdListener. onInit builds the listener that load attaches to the SDK ad. The first load in an
 * Activity creates both the host and the FeedNativeAd, and later loads only call loadAd again on
 * that ad. show places the host in mContainer, and getNativeView returns the same host.
 * getGenericModel returns a model built once whose getters return only null, 0 or -1.
 */
package com.pelnefen.game.ad.cynetor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mgc.leto.game.base.be.BaseFeedAd;
import com.mgc.leto.game.base.be.FeedAdModel;
import com.mgc.leto.game.base.be.IAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.vo.view.AdsView;
import com.cynetor.ad.FeedNativeAd;

/**
 * Native feed adapter. The first load creates a LinearLayout host and a FeedNativeAd that
 * renders into it, and later loads reuse both. The host is what getNativeView returns.
 */
@Keep
public class CynetorFeedAD extends BaseFeedAd {
    private final static String TAG = "CynetorFeedAD";
    /**
     * Built once in the constructor and returned by getGenericModel. It carries no ad text, images
     * or app data.
     */
    private FeedAdModel _genericModel;
    /**
     * Set on the feed ad only when the ad is created. If onInit builds a new listener later, the
     * existing ad keeps reporting to the old one.
     */
    public AdFeedNativeListener listener;
    /**
     * Created by the first load that runs in an Activity. destroy does not reset it, so later
     * loads call loadAd on the same instance.
     */
    public FeedNativeAd feedAd = null;
    /**
     * Assigned just before feedAd, so whenever feedAd is non-null this host is too, and show
     * relies on that. getNativeView returns null until the first load in an Activity.
     */
    public LinearLayout feedad_container;

    public CynetorFeedAD(Context context, ViewGroup viewGroup, AdConfig adConfig, int adLoadTimeout, IAdListener iAdListener) {
        super(context, viewGroup, adConfig, adLoadTimeout, iAdListener);
        _genericModel = new FeedAdModel() {
            @Override
            public int getInteractionType() {
                return -1;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Bitmap getAdLogo() {
                return null;
            }

            @Override
            public String getVideoUrl() {
                return null;
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public String getButtonText() {
                return null;
            }

            @Override
            public int getAppScore() {
                return 0;
            }

            @Override
            public int getAppSize() {
                return 0;
            }

            @Override
            public int getAppCommentNum() {
                return 0;
            }
        };
    }

    /**
     * Only builds the listener. The SDK ad itself is not created until load runs.
     */
    @Override
    public void onInit() {
        try {
            listener = new AdFeedNativeListener() {
                @Override
                public void onAdClicked(int i) {
                    LetoTrace.d(TAG, "onAdClicked:" + i);
                    if (mAdListener != null) {
                        mAdListener.onClick(mAdInfo);
                    }
                }

                // A close clears all three flags, marks the ad info as played to the end and
                // reports onDismissed.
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
                public void onAdLoad() {
                    LetoTrace.d(TAG, "onAdLoad");
                    mFailed = false;
                    loaded = true;
                    loading = false;
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(mAdInfo, 1);
                    }
                }

                // A load error clears loaded and loading, sets mFailed and forwards the SDK's
                // message. The error code is only logged.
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

                // No fill is a failure with the fixed text noAd.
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

                // A render failure is handled exactly like a load error. It sets the failed state
                // and calls onFailed even if onAdLoad has already reported success.
                @Override
                public void onRenderFail(String s, int i) {
                    LetoTrace.e(TAG, "errorMsg:" + s + ",errorCode:" + i);
                    loaded = false;
                    loading = false;
                    mFailed = true;
                    if (mAdListener != null) {
                        mAdListener.onFailed(mAdInfo, s);
                    }
                }

                // Only logged. The game's success signal comes from onAdLoad, not from rendering.
                @Override
                public void onRenderSuccess() {
                    LetoTrace.d(TAG, "onRenderSuccess");
                }
            };
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until load has created the feed ad. Then it makes mContainer visible and adds
     * the host at full width, wrapping its content height, centred.
     */
    @Override
    public void show() {
        if (feedAd != null && mContainer != null) {
            LetoTrace.e(TAG, "cynetor feedAd show");
            mContainer.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // The host is added on every call, so it leaves its old parent first: Android throws
            // IllegalStateException when a view that already has a parent is added again.
            if (feedad_container.getParent() != null) {
                ((ViewGroup) feedad_container.getParent()).removeView(feedad_container);
            }
            mContainer.addView(feedad_container, params);

        }
    }

    @Override
    public void handlerTimeOut() {

    }

    @Override
    public FeedAdModel getGenericModel() {
        return _genericModel;
    }

    @Override
    public int getActionType() {
        return super.getActionType();
    }


    /**
     * Releases the SDK ad only. The flags, the feedAd reference and the host stay as they are, and
     * the host remains in whatever parent show gave it.
     */
    @Override
    public void destroy() {
        try {
            if (feedAd != null) {
                feedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getNativeView() {
        return feedad_container;
    }

    /**
     * Two paths: a feed ad that already exists just requests again, while the first call builds
     * the host, the ad and its listeners before requesting.
     */
    @Override
    public void load() {
        try {
            if (feedAd != null) {
                LetoTrace.d(TAG, "cynetor feedad load");
                // The repeat request reuses the listeners attached when the ad was created.
                feedAd.loadAd();
            } else {
                if (mContext instanceof Activity) {
                    LetoTrace.d(TAG, "cynetor ad createFeedAdSuccess");
                    // The host is made before the SDK ad because the SDK renders into it.
                    feedad_container = new LinearLayout(mContext);
                    // An empty position id is read as 0, so "" gives 0 and "1234" gives 1234. A
                    // non-numeric id throws NumberFormatException, which the catch below reports.
                    int id = Integer.parseInt(mPosId.equals("") ? "0" : mPosId);
                    feedAd = AdsView.initFeedNative((Activity) mContext, feedad_container, id);

                    feedAd.setAdListener(listener);

                    // A new download listener is made with the ad. Its callbacks are only logged
                    // and never reach IAdListener.
                    feedAd.setDownloadListener(new AppDownloadListener() {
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
                    });
                    // Starts the request. The outcome arrives through the listener's onAdLoad,
                    // onNoAd or onError.
                    feedAd.loadAd();

                } else {
                    if (feedAd != null) {
                        return;
                    }

                    // A non-Activity context fails at once with context need activity. Nothing is
                    // created, so a later load tries again.
                    if (mAdListener != null) {
                        mAdListener.onFailed(mAdInfo, "context need activity");
                    }
                    LetoTrace.e(TAG, "cynetor ad createFeedAdFail : because context need activity");
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions, parse errors included, are logged and reported as a failure.
            e.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onFailed(mAdInfo, e.getMessage());
            }
        }
    }
}
