/*
 * Wraps the SDK's splash ad for the framework's BaseAd contract. load only builds the splash
 * request. The ad is fetched and displayed when show creates a WindSplashAD inside mContainer, and
 * that ad's listener forwards clicks and closes to mAdListener. onInit and handlerTimeOut do
 * nothing, and destroy only empties the container.
 */
package com.pelnefen.game.ad.sigmob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.BaseAd;
import com.mgc.leto.game.base.be.IAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.mgc.leto.game.base.utils.BaseAppUtil;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;

@Keep
public class SigmobSplashAD extends BaseAd {
    private static final String TAG = "SigmobSplashAD";


    public SigmobSplashAD(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IAdListener listener) {
        super(context, container, adConfig, adLoadTimeout, listener);
    }
    /**
     * A new WindSplashAD is created on every show, and this reference is replaced each time.
     */
    public WindSplashAD mWindSplashAD;
    public WindSplashAdRequest splashAdRequest;
    @Override
    public void onInit() {

    }

    @Override
    public void destroy() {
        // Removing the container's views takes the splash off screen; the request and ad
        // references are kept.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    @Override
    public void handlerTimeOut() {

    }


    /**
     * 创建开屏广告请求
     */
    private void loadSplashAd() {
        try {
            splashAdRequest = new WindSplashAdRequest(mPosId, null, null);
            // With auto-hide turned off, the splash stays up until the SDK reports it closed,
            // which is when onDismissed reaches mAdListener.
            splashAdRequest.setDisableAutoHideAd(true); //禁止自动隐藏开屏广告
            splashAdRequest.setFetchDelay(5); // 拉取广告超时设置
            // The title is the app's own name, looked up from the context's package name.
            splashAdRequest.setAppTitle(BaseAppUtil.getAppName(mContext, mContext.getPackageName())); // 开屏展示的标题
            splashAdRequest.setAppDesc(""); // 开屏上展示的副标题
        } catch (Exception ex) {
            // An exception is only printed, and splashAdRequest keeps whatever was assigned before
            // it was thrown.
            ex.printStackTrace();
        }
    }

    @Override
    public void load() {
        loadSplashAd();
    }

    @Override
    public void show() {
        showSplashAd();
    }

    private void showSplashAd() {
        // show builds the request itself when load was never called, so callers may call show
        // without load.
        if (splashAdRequest == null) {
            loadSplashAd();
        }
        // Building WindSplashAD with the Activity and the container is what loads and displays the
        // splash; a null or non-Activity context reports onFailed instead.
        if (mContext != null && mContext instanceof Activity) {
            //加载/显示开屏图片
            mWindSplashAD = new WindSplashAD((Activity) mContext, mContainer, splashAdRequest, new WindSplashADListener() {

                @Override
                public void onSplashAdClicked() {
                    LetoTrace.d(TAG, "onSplashAdClicked");
                    if (mAdListener != null) {
                        mAdListener.onClick(mAdInfo);
                    }
                }

                @Override
                public void onSplashClosed() {
                    LetoTrace.d(TAG, "onSplashClosed");
                    if (mAdListener != null) {
                        mAdListener.onDismissed(mAdInfo);
                    }
                }

            });
        } else {
            if (mAdListener != null) {
                mAdListener.onFailed(mAdInfo, "context is need activity");
            }
        }
    }

}
