/*
 * Adapts a third-party rewarded video ad to the host IVideoAdListener contract. onInit creates the
 * RewardVideoAd with the shared videoListener and a download listener that only logs, load
 * requests an ad, and show plays it in the Activity. videoListener keeps the inherited loaded,
 * loading and mFailed flags in step with the ad's callbacks and clears the load timeout once a
 * load succeeds or fails. onAdClose, onReward and onVideoComplete each mark the ad info as played
 * to the end.
 */
package com.pelnefen.game.ad.cynetor;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.BaseVideoAd;
import com.mgc.leto.game.base.be.IVideoAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.cynetor.ad.listener.AdRewardVideoListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.vo.view.AdsView;
import com.cynetor.ad.RewardVideoAd;

@Keep
public class CynetorVideoAD extends BaseVideoAd {

	private final  static  String TAG = CynetorVideoAD.class.getSimpleName();
	/**
	 * Created in onInit, or in load if it is still null there; load, show and destroy all act on
	 * it.
	 */
	public RewardVideoAd rewardVideoAD = null;

	/**
	 * Built together with the object itself, so it already exists when onInit attaches it; each
	 * callback reads the inherited listener and ad info fields at the moment it fires.
	 */
	public AdRewardVideoListener videoListener = new AdRewardVideoListener() {

		@Override
		public void onAdClick(int id) {
			LetoTrace.d(TAG, "onAdClick:"+id);
			if (mVideoAdListener != null) {
				mVideoAdListener.onClick(mAdInfo);
			}
		}

		@Override
		public void onAdClose() {
			LetoTrace.d(TAG, "onAdClose");
			// Closing also counts as play end, and all three flags go back to false, returning the
			// adapter to its unloaded state.
			if(mAdInfo != null) {
				mAdInfo.setVideoPlayEnd(true);
			}

			loaded = false;
			loading = false;
			mFailed = false;
			if (mVideoAdListener != null) {
				mVideoAdListener.onDismissed(mAdInfo);
			}
		}

		@Override
		public void onAdExpose() {
			LetoTrace.d(TAG,"onAdExpose");
		}

		@Override
		public void onAdLoad() {
			LetoTrace.d(TAG, "onAdLoad");
			mFailed = false;
			loaded = true;
			loading = false;
			// The timeout is cleared here on success and in onError and onNoAd on failure, so each
			// reported load outcome ends it.
			clearTimeout();
			if (mVideoAdListener != null) {
				mVideoAdListener.onAdLoaded(mAdInfo,1);
			}
		}

		@Override
		public void onAdShow() {
			LetoTrace.d(TAG,"onAdShow");
			if (mVideoAdListener != null) {
				// onPresent is sent before onVideoStart, both with the same ad info.
				mVideoAdListener.onPresent(mAdInfo);
			}
			if (mVideoAdListener != null) {
				mVideoAdListener.onVideoStart(mAdInfo);
			}
		}

		@Override
		public void onError(String msg, int errorCode) {
			LetoTrace.e(TAG, "errorMsg:"+msg+",errorCode:"+errorCode);
			loaded = false;
			loading = false;
			mFailed = true;
			clearTimeout();
			if (mVideoAdListener != null) {
				mVideoAdListener.onFailed(mAdInfo,msg);
			}
		}

		@Override
		public void onNoAd() {
			LetoTrace.d(TAG,"noAd");
			loaded = false;
			loading = false;
			mFailed = true;
			clearTimeout();
			if (mVideoAdListener != null) {
				mVideoAdListener.onFailed(mAdInfo,"noAd");
			}
		}

		@Override
		public void onReward() {
			LetoTrace.d(TAG,"onReward");
			if(mAdInfo != null) {
				mAdInfo.setVideoPlayEnd(true);
			}
			if (mVideoAdListener != null) {
				mVideoAdListener.onStimulateSuccess(mAdInfo);
			}
		}

		@Override
		public void onVideoCached() {
			LetoTrace.d(TAG,"onVideoCached");
		}

		@Override
		public void onVideoComplete() {
			LetoTrace.d(TAG, "onVideoComplete");
			if(mAdInfo != null) {
				mAdInfo.setVideoPlayEnd(true);
			}
			if (mVideoAdListener != null) {
				mVideoAdListener.onVideoComplete(mAdInfo);
			}
		}

	};

	public CynetorVideoAD(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IVideoAdListener listener) {
		super(context, container, adConfig, adLoadTimeout, listener);
	}

	@Override
	public void destroy() {
		try {
			loading = false;
			loaded = false;
			if(rewardVideoAD != null){
				rewardVideoAD.destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void handlerTimeOut() {
		// Resets the loading flags but leaves mFailed as it was, unlike onError and onNoAd.
		loaded = false;
		loading = false;
		if(mVideoAdListener!=null){
			mVideoAdListener.onFailed(mAdInfo,"load time out");
		}
	}

	@Override
	public void load() {
		try {
			// When load creates the ad itself, only videoListener is attached; the download
			// listener from onInit is not.
			if(rewardVideoAD == null) {
				rewardVideoAD = AdsView.initRewardVideo(mContext,Integer.parseInt(mPosId.equals("") ? "0" : mPosId));
				rewardVideoAD.setAdListener(videoListener);
			}

			if (rewardVideoAD != null) {
				LetoTrace.d(TAG,"cynetor videoad load");
				rewardVideoAD.loadAd();
			}
		}catch (Exception e){
			e.printStackTrace();
			// A failure while creating or loading, such as parseInt rejecting a non-numeric
			// position id, clears the timeout and passes the exception message on as the failure
			// reason.
			clearTimeout();
			if (mVideoAdListener != null) {
				mVideoAdListener.onFailed(mAdInfo,e.getMessage());
			}
		}
	}

	@Override
	public void onInit() {
		try {
			LetoTrace.d(TAG,"cynetor ad init...");
			// The permission check only logs, and initialization continues either way.
			if(mContext != null && (mContext instanceof Activity)) {
				if(!AdManager.checkPermission((Activity) mContext)){
					LetoTrace.d(TAG,"cynetor ad 缺少权限！");
				}
			}

			// An empty position id maps to 0, so "" gives 0 and "2048" gives 2048. If creation
			// throws, the error is printed and swallowed, and load then tries to create the ad
			// again.
			rewardVideoAD = AdsView.initRewardVideo(mContext, Integer.parseInt(mPosId.equals("") ? "0" : mPosId));
			rewardVideoAD.setAdListener(videoListener);
			rewardVideoAD.setDownloadListener(new AppDownloadListener() {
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
			});
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try{
			// Playing needs an Activity. A null ad is skipped without any callback, and show does
			// not check loaded before calling showAd.
			if(mContext != null && (mContext instanceof Activity)){
				if (rewardVideoAD != null) {
					LetoTrace.d(TAG,"cynetor video ad show");
					rewardVideoAD.showAd((Activity) mContext);
				}
			}else{
				if(mVideoAdListener!=null){
					mVideoAdListener.onFailed(mAdInfo,"context need Activity");
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
}
