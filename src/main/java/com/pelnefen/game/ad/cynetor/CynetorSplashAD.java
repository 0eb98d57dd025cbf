/*
 * Adapts a third-party splash ad to the host IAdListener contract, turning SplashAd callbacks into
 * onPresent, onClick, onDismissed or onFailed on mAdListener. onInit builds both callback objects,
 * and load or show then creates the SplashAd in the container and starts it. load and show share
 * the splashAd field, so whichever runs first creates the ad, and show after load only makes the
 * container visible. onInit must run before load or show, because both attach the listener fields
 * that onInit fills.
 */
package com.pelnefen.game.ad.cynetor;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.BaseAd;
import com.mgc.leto.game.base.be.IAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.cynetor.ad.listener.AdSplashListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.vo.view.AdsView;
import com.cynetor.ad.SplashAd;

/**
 * Splash adapter that maps SplashAd callbacks onto IAdListener. The ad is created in load or,
 * failing that, in show.
 */
@Keep
public class CynetorSplashAD extends BaseAd {

	private final  static  String TAG = CynetorSplashAD.class.getSimpleName();
	/**
	 * Set by load or show, and stays null when neither could create the ad, for example when the
	 * context is not an Activity.
	 */
	public SplashAd splashAd = null;
	/**
	 * Built in onInit and handed to each SplashAd that load or show creates; it is null until
	 * onInit has run.
	 */
	public AdSplashListener listener;
	public AppDownloadListener downloadListener;

	public CynetorSplashAD(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IAdListener listener) {
		super(context, container, adConfig, adLoadTimeout, listener);
	}

	@Override
	public void destroy() {
		try {
			if(splashAd != null){
				splashAd.destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void handlerTimeOut() {
		if(mAdListener!=null){
			mAdListener.onFailed(mAdInfo,"load time out");
		}
	}

	@Override
	public void load() {
		LetoTrace.e(TAG, "load...");
		// The splash needs both an Activity and a container. A missing container is only logged,
		// while a non-Activity context is also reported to mAdListener as a failure.
		if(mContext instanceof Activity) {
			if (mContainer != null) {
				LetoTrace.d(TAG,"cynetor ad createSplashAdSuccess");
				// An empty position id becomes 0 and any other value is parsed as an int, so ""
				// gives 0 and "1024" gives 1024; a non-numeric id makes parseInt throw, and load
				// has no catch around this call.
				splashAd = AdsView.initSplash((Activity) mContext,mContainer,Integer.parseInt(mPosId.equals("") ? "0" : mPosId));
				splashAd.setAdListener(listener);
				splashAd.setDownloadListener(downloadListener);
				// showAd is called right after creation, so load already starts the splash rather
				// than only preparing it.
				splashAd.showAd();
			} else {
				LetoTrace.e(TAG, "cynetor ad createSplashAdFail : because mContainer is null");
			}
		}else{
			if(mAdListener!=null){
				mAdListener.onFailed(mAdInfo,"context need activity");
			}
			LetoTrace.e(TAG, "cynetor ad createSplashAdFail : because context need activity");
		}
	}

	@Override
	public void onInit() {
		try {
			listener = new AdSplashListener() {

				@Override
				public void onAdClicked(int id) {
					LetoTrace.d(TAG, "onAdClicked:"+id);
					if (mAdListener != null) {
						mAdListener.onClick(mAdInfo);
					}
				}

				@Override
				public void onAdDismissed() {
					LetoTrace.d(TAG, "onAdDismissed");
					if (mAdListener != null) {
						mAdListener.onDismissed(mAdInfo);
					}
				}

				@Override
				public void onAdExposure() {
					LetoTrace.d(TAG,"onAdExposure");
				}

				@Override
				public void onAdPresent() {
					LetoTrace.d(TAG,"onAdPresent");
					if (mAdListener != null) {
						mAdListener.onPresent(mAdInfo);
					}
				}

				@Override
				public void onAdSkip() {
					// A skip is reported with the same onDismissed call as a normal dismissal, so
					// the listener cannot tell the two apart.
					LetoTrace.d(TAG,"onAdSkip");
					if (mAdListener != null) {
						mAdListener.onDismissed(mAdInfo);
					}
				}

				@Override
				public void onAdTick(long millisUntilFinished) {

				}

				@Override
				public void onError(String msg, int errorCode) {
					LetoTrace.e(TAG, "errorMsg:"+msg+",errorCode:"+errorCode);
					// Only this error path sets mFailed; onNoAd and onTimeout report a failure
					// without setting it.
					mFailed = true;
					if (mAdListener != null) {
						mAdListener.onFailed(mAdInfo,msg);
					}
				}

				@Override
				public void onNoAd() {
					LetoTrace.d(TAG,"onNoAd");
					if (mAdListener != null) {
						mAdListener.onFailed(mAdInfo,"noAd");
					}
				}

				@Override
				public void onTimeout() {
					LetoTrace.d(TAG,"onTimeout");
					if (mAdListener != null) {
						mAdListener.onFailed(mAdInfo,"timeout");
					}
				}
			};

			downloadListener = new AppDownloadListener() {

				@Override
				public void onDownloadActive(String appName) {
					LetoTrace.d(TAG, "onDownloadActive -- appName:"+appName);
				}

				@Override
				public void onDownloadFailed(String appName) {
					LetoTrace.d(TAG, "onDownloadFailed -- appName:"+appName);
				}

				@Override
				public void onDownloadFinished(String appName) {
					LetoTrace.d(TAG, "onDownloadFinished -- appName:"+appName);
				}

				@Override
				public void onDownloadPaused(String appName) {
					LetoTrace.d(TAG, "onDownloadPaused -- appName:"+appName);
				}

				@Override
				public void onInstalled(String appName, String pkgName) {
					LetoTrace.d(TAG, "onInstalled -- appName:"+appName+",pkgName:"+pkgName);
				}

				@Override
				public void onAppOpened() {
					LetoTrace.d(TAG,"onAppOpened");
				}

				@Override
				public void onProgress(float value) {
					LetoTrace.d(TAG, "onProgress -- value:"+value);
				}
			};
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		LetoTrace.e(TAG, "show...");
		try {
			if(mContainer != null) {
				// Creation runs only if load has not already built the ad, so load followed by
				// show creates and starts the splash once.
				if (splashAd == null) {
					if(!(mContext instanceof Activity)){
						if(mAdListener!=null){
							mAdListener.onFailed(mAdInfo,"context need activity");
						}
						return;
					}
					splashAd = AdsView.initSplash((Activity) mContext,mContainer,Integer.parseInt(mPosId.equals("") ? "0" : mPosId));
					splashAd.setAdListener(listener);
					splashAd.setDownloadListener(downloadListener);
					splashAd.showAd();
				}

				if (splashAd != null) {
					LetoTrace.e(TAG, "cynetor splashAd show");
					// Reached both for an ad created just above and for one made earlier by load.
					mContainer.setVisibility(View.VISIBLE);
				}
			}else{
				LetoTrace.e(TAG, "cynetor splashad showfail : because mContainer is null");
			}
		}catch (Exception e){
			// Exceptions here, including a parseInt failure on the position id, are printed and
			// are not reported to mAdListener.
			e.printStackTrace();
		}
	}
}
