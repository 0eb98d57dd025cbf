/*
 * Plays a full-screen reward video ad described by a Meta_Group passed in the launching Intent,
 * then grants the reward, shows an end card and hands clicks to tracking, web, deeplink or
 * download handling. onCreate loads the video and starts a shared load-timeout timer; the player's
 * prepared callback stops that timer, reports the show, starts playback and starts a
 * RewardCountDownTimer whose trigger gives the reward and switches the corner button to a close
 * button. Listeners, the page title and color and the package receiver are static and must be set
 * through the static setters before the activity starts. Every touch writes into two shared
 * coordinate arrays that click, event and download reports read. onPause and onResume pause and
 * restore the video position and the countdown together.
 */
package com.cynetor.ad.tsdk.cynetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cynetor.ad.AdTaskTimer;
import com.cynetor.ad.ClickUrlParser;
import com.cynetor.ad.R;
import com.cynetor.ad.RewardCountDownTimer;
import com.cynetor.ad.StringUtils;
import com.cynetor.ad.TrackingReporter;
import com.cynetor.ad.listener.AdRewardVideoListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.listener.AppInstallListener;
import com.cynetor.ad.listener.TriggerCallBack;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.models.Ad_Trackings;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.service.APPDownloadService;
import com.cynetor.ad.service.PackagesBroadcastReceiver;
import com.cynetor.ad.view.video.NewVideoView;
import com.cynetor.ad.vo.ui.AppWeb2Activity;

import java.util.List;

/**
 * The corner button works as a three-state control held in rewardState: 1 means playing with
 * sound, 0 muted, and any other value (2 after the countdown) means close.
 */
@SuppressLint("NewApi")
public class ZHRewardVideo2Activity extends AppCompatActivity implements OnClickListener {

	/* 视频控件 */
	public ImageView volumeButton;
	/**
	 * Custom video view whose player is fetched in onCreate; its width and height are passed with
	 * every tracking report.
	 */
	public NewVideoView videoView;
	/**
	 * Null until onCreate takes it from videoView.getPlayer().
	 */
	private MediaPlayer mediaPlayer;
	public TextView timesText;
	public RelativeLayout mainLayout;

	/* 底部控件 */
	public RelativeLayout bottomLayout;
	public TextView titleText;
	public TextView descText;
	public ImageView iconView;
	public TextView detailText;
	public WebView webView;
	public ImageView logoView;
	public ImageView finishImage;
	/**
	 * bottomProgress shows download percent from the service; loadProgress is hidden once the
	 * video is prepared.
	 */
	private ProgressBar bottomProgress,loadProgress;
	private RequestManager imageLoader;

	/* 广告信息 */
	private Meta_Group adData;

	/* 监听 */
	private static AdRewardVideoListener adRewardListener;
	/**
	 * Built in the prepared callback; onResume replaces it with the object returned by resume().
	 */
	private RewardCountDownTimer countdown;

	/* 传递的参数方便上报 */
	private Activity hostActivity;
	/**
	 * Both arrays hold {downX, downY, upX, upY}; raw ones use screen coordinates, the others
	 * view-relative ones. The getters return the arrays themselves, so every report reads the
	 * latest touch.
	 */
	private float[] rawTouchPoints = new float[4];
	private float[] touchPoints = new float[4];

	/* 广告跳转信息 */
	private static String adTitle;
	private static String color;

	/* 下载服务绑定状态 */
	private boolean isBound = false;
	public APPDownloadService downloadService;
	/**
	 * Static receiver that is given the click trackings on each click and handed to the download
	 * service.
	 */
	public static PackagesBroadcastReceiver packagesReceiver;
	private ServiceConnection serviceConnection;

	/* 广告下载监听 */
	private static AppDownloadListener appDownloadListener;
	public static AppInstallListener appInstallListener;

	/* 视频广告播放和显示状态控制标志 */
	public boolean isPortrait = true;
	/**
	 * Lets onPause cancel and onResume resume the countdown only once per pause.
	 */
	private boolean countdownStarted = false;
	/**
	 * pausedPlayback is set only when onPause itself paused a playing video; playbackPosition is
	 * the millisecond position saved then.
	 */
	private boolean pausedPlayback = false;
	private int playbackPosition = 0;

	/* 按钮状态与倒计时时长 */
	private int rewardState;
	/**
	 * Countdown length in whole seconds, computed in the prepared callback.
	 */
	private int keepDuration;

	/* Activity生命周期监测变量 */
	private boolean isActive;

	/* 视频超时定时器 */
	public AdTaskTimer timer;

	/* 视频播放是否结束 */
	private boolean videoCompleted;


	/**
	 * Configures the end-card WebView with JavaScript on and no cache or database, loads the HTML
	 * snippet, treats navigations as clicks for download ads, and records touches like
	 * setupClickHandlers does.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	private void setupWebView(final WebView webView, String data){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadsImagesAutomatically(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书无效时停止加载
			}

			@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Delegates to the String overload so both WebView callback versions share one
				// click path.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Only interaction type 2 turns a page navigation into a click report plus
				// download; on any exception false is returned and the WebView loads the URL
				// itself.
				try {
					if (getAdData() != null) {
						if (getAdData().getInteraction_Type() == 2) {
							if (getAdRewardListener() != null) {
								getAdRewardListener().onAdClick(getAdData().getInteraction_Type());
							}
							TrackingReporter.reportClick(getAdData().getClick_Track(), getRawTouchPoints(), getTouchPoints(), getHostActivity(), videoView.getWidth(), videoView.getHeight());
							if (packagesReceiver != null) {
								packagesReceiver.setClickTrackings(getAdData().getAd_Trackings(), getRawTouchPoints(), getTouchPoints(), getAdData().getRequest_Id());
							}
							startDownload(url, getAdData());
						}
					}
				} catch (Exception e) {
					return false;
				}
				// The default WebViewClient returns false here, so the page also keeps loading in
				// the WebView after the download starts.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// A null base URL and inline HTML, decoded as UTF-8.
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A down event fills both the start and end slots so a tap with no up event still
				// has end equal to start; returning false lets the click listener run.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					getRawTouchPoints()[0] = getRawTouchPoints()[2] = event.getRawX();
					getRawTouchPoints()[1] = getRawTouchPoints()[3] = event.getRawY();
					getTouchPoints()[0] = getTouchPoints()[2] = event.getX();
					getTouchPoints()[1] = getTouchPoints()[3] = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					getRawTouchPoints()[2] = event.getRawX();
					getRawTouchPoints()[3] = event.getRawY();
					getTouchPoints()[2] = event.getX();
					getTouchPoints()[3] = event.getY();
				}
				return false;
			}
		});
	}

	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	private void setupClickHandlers(final View view) {

		/** 设置监听 */
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					getRawTouchPoints()[0] = getRawTouchPoints()[2] = event.getRawX();
					getRawTouchPoints()[1] = getRawTouchPoints()[3] = event.getRawY();
					getTouchPoints()[0] = getTouchPoints()[2] = event.getX();
					getTouchPoints()[1] = getTouchPoints()[3] = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					getRawTouchPoints()[2] = event.getRawX();
					getRawTouchPoints()[3] = event.getRawY();
					getTouchPoints()[2] = event.getX();
					getTouchPoints()[3] = event.getY();
				}
				return false;
			}
		});

		view.setOnClickListener(new OnClickListener() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void onClick(View view) {
				// Steps run in order: notify the listener, report the click, give the trackings to
				// the package receiver, then run the action chosen by interaction type; other
				// types only get the reports.
				try {
					if (getAdRewardListener() != null){
						getAdRewardListener().onAdClick(getAdData().getInteraction_Type());
					}
					/** 广告跟踪监测 */
					TrackingReporter.reportClick(getAdData().getClick_Track(), getRawTouchPoints(), getTouchPoints(), getHostActivity(), videoView.getWidth(), videoView.getHeight());
					if (packagesReceiver != null) {
						packagesReceiver.setClickTrackings(getAdData().getAd_Trackings(),getRawTouchPoints(), getTouchPoints(), getAdData().getRequest_Id());
					}
					/** 广告动作 */
					switch (getAdData().getInteraction_Type()) {
						/* 深度链接，失败时打开点击地址 */
						case 6: {
							// 10000 is reported before the deeplink attempt, then 10001 if it
							// opens, or 10002 just before falling back to the click URL.
							TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 10000, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
							if (!StringUtils.isEmpty(getAdData().getDeeplink())) {
								if (StringUtils.openDeeplink(getHostActivity(), getAdData().getDeeplink())) {
									TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 10001, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
								} else {
									TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 10002, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
									TrackingReporter.openClickUrl(getHostActivity(), getAdData().getClick_Url(), "rewardvideo", getAdTitle(), getColor());
								}
							} else {
								TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 10002, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
								TrackingReporter.openClickUrl(getHostActivity(), getAdData().getClick_Url(), "rewardvideo", getAdTitle(), getColor());
							}
							break;
						}
						/* 应用内浏览器打开 */
						case 1: {
							// Opens the click URL in AppWeb2Activity for result; onActivityResult
							// closes this ad when that page returns.
							Activity activity = getHostActivity();
							String link = getAdData().getClick_Url();
							String title = getAdTitle();
							String color = getColor();
							try {
							    Intent intent = new Intent(activity, AppWeb2Activity.class);
							    intent.putExtra("url", link);
							    // The literal is never empty, so the "key" extra is always set to
							    // "rewardvideo".
							    if (!TextUtils.isEmpty("rewardvideo")) {
							        intent.putExtra("key", "rewardvideo");
							    }
								if (!TextUtils.isEmpty(title)){
									intent.putExtra("title", title);
								}
								if (!TextUtils.isEmpty(color)){
									intent.putExtra("color", color);
								}
							    activity.startActivityForResult(intent, TrackingReporter.REQUEST_WEB);
							} catch (Exception e) {
							    e.printStackTrace();
							}
							break;
						}
						/* 下载应用 */
						case 2: {
							startDownload(getAdData().getClick_Url(), getAdData());
							break;
						}
						/* 先解析点击地址，再替换监测链接中的点击ID并下载 */
						case 99: {
							// Element 0 of the parsed result is the download URL and element 1
							// replaces each "__CLICK_ID__" in every tracking URL, e.g.
							// "x?c=__CLICK_ID__" with "abc" becomes "x?c=abc". A null result skips
							// both the rewrite and the download.
							String[] clickMsg =  ClickUrlParser.parse(getAdData().getClick_Url());
							if(clickMsg !=null ){
								for (int i = 0; i < getAdData().getAd_Trackings().size(); i++) {
									Ad_Trackings ad_Tracking = getAdData().getAd_Trackings().get(i);
									List<String>  trackingUrls = ad_Tracking.getTrackingUrls();
									for (int r=0;r<trackingUrls.size();r++){
										trackingUrls.set(r,trackingUrls.get(r).replace("__CLICK_ID__",clickMsg[1]));
									}
									// Stores back the same object whose URL list was just edited
									// in place.
									getAdData().getAd_Trackings().set(i,ad_Tracking);
								}
								startDownload(clickMsg[0], getAdData());
							}
							break;
						}
					}
				} catch (final Exception e) {
					if (getAdRewardListener() != null) {
						getAdRewardListener().onError(e.getMessage(), 29965);
					}
				}
			}
		});
	}

	/**
	 * 开启下载服务
	 *
	 * @param url 下载地址
	 * @param adVideo 广告数据
	 */
	private void startDownload(String url, final Meta_Group adVideo) {
		// downloadService stays null until onServiceConnected, so every call before the connection
		// arrives binds and starts the service again with the new URL.
		if (downloadService == null) {
			if (serviceConnection == null) {
				// Created once and reused, so the ad data captured for the callbacks is the one
				// from the first call.
				serviceConnection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName componentName, IBinder binder) {
						// Once connected, the service gets the trackings, touch arrays, download
						// and install listeners and the request id before any progress is handled.
						downloadService = ((APPDownloadService.ServiceBinder) binder).getService();
						downloadService.setTrackings(adVideo.getAd_Trackings(), getRawTouchPoints(), getTouchPoints());
						downloadService.downloadListener = getAppDownloadListener();
						APPDownloadService.setOnProgressListener(new APPDownloadService.ProgressListener() {
							@Override
							public void onProgressChanged(float progress) {
								// Converts the 0..1 fraction to a percent capped at 100 and
								// truncated, e.g. 0.456 gives 45.
								int downloadProgress = (int) (progress * 100f > 100f ? 100f : progress * 100f);
								// At exactly 1.0 while bound, unbinds once and relabels the detail
								// button as install; isBound stops a second unbind on later
								// callbacks.
								if (progress == 1.0f && isBound) {
									downloadProgress = 100;
									AdManager.getAdContext(getHostActivity()).unbindService(getServiceConnection());
									isBound = false;
									detailText.setText("立即安装");
								}
								getBottomProgress().setProgress(downloadProgress);
								getBottomProgress().setVisibility(View.VISIBLE);
							}

							@Override
							public void onStarted() {
								TrackingReporter.reportEvent(getHostActivity(), adVideo.getAd_Trackings(), 1000, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
								if (getAppDownloadListener() != null) {
									getAppDownloadListener().onDownloadActive(adVideo.getApp_Package());
								}
							}
						});
						downloadService.setInstallListeners(packagesReceiver, appInstallListener);
						downloadService.requestId = adVideo.getRequest_Id();
					}

					@Override
					public void onServiceDisconnected(ComponentName componentName) {
					}
				};
			}
			// The service is both bound, to receive the callbacks, and started, so it keeps
			// running after the unbind at completion.
			Intent intent = new Intent(AdManager.getAdContext(hostActivity), APPDownloadService.class);
			intent.putExtra("download_url", url);
			intent.putExtra("app_name", adVideo.getApp_Package());
			isBound = AdManager.getAdContext(hostActivity).bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			AdManager.getAdContext(hostActivity).startService(intent);
		} else if (!StringUtils.isEmpty(APPDownloadService.getApkPath())) {
			// After the service is connected, later clicks only install, and only when the service
			// reports a non-empty APK path.
			downloadService.installApk(AdManager.getAdContext(hostActivity));
		}
	}


	/**
	 * 绑定广告数据
	 */
	private void showAdInfo() {
		// The bottom info bar is shown only for interaction type 2 with a non-empty title;
		// otherwise it is hidden. These are the same checks onCreate applies.
		if (getAdData()!= null && getAdData().getInteraction_Type() == 2) {
			if (!StringUtils.isEmpty(getAdData().getAd_Title())) {
				bottomLayout.setVisibility(View.VISIBLE);
				titleText.setText(getAdData().getAd_Title());
				if (!StringUtils.isEmpty(getAdData().getDescriptions())) {
					descText.setText(getAdData().getDescriptions());
					descText.setVisibility(View.VISIBLE);
				} else {
					descText.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(getAdData().getIcon())) {
					iconView.setVisibility(View.VISIBLE);
					// Glide is bound to this activity, so the icon request follows its lifecycle.
					imageLoader.load(getAdData().getIcon()).into(iconView);
					logoView.setVisibility(View.VISIBLE);
				} else {
					iconView.setVisibility(View.GONE);
					logoView.setVisibility(View.GONE);
				}
				// From here on detailText runs the ad click path instead of the activity's
				// onClick.
				setupClickHandlers(detailText);
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void initMediaPlayer() {
		// Applies the same bottom-bar setup and player callbacks as onCreate, except that its
		// prepared callback does not stop the load timer, hide the load bar or set isActive.
		try {
			/** 显示广告信息 */
			if (getAdData() != null && getAdData().getInteraction_Type() == 2) {
				if (!StringUtils.isEmpty(getAdData().getAd_Title())) {
					bottomLayout.setVisibility(View.VISIBLE);
					titleText.setText(getAdData().getAd_Title());
					if (!StringUtils.isEmpty(getAdData().getDescriptions())) {
						descText.setText(getAdData().getDescriptions());
						descText.setVisibility(View.VISIBLE);
					} else {
						descText.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(getAdData().getIcon())) {
						iconView.setVisibility(View.VISIBLE);
						imageLoader.load(getAdData().getIcon()).into(iconView);
						logoView.setVisibility(View.VISIBLE);
					} else {
						iconView.setVisibility(View.GONE);
						logoView.setVisibility(View.GONE);
					}
					setupClickHandlers(detailText);
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
			} else {
				bottomLayout.setVisibility(View.GONE);
			}
			/** 播放监听 */
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				/** 准备播放视频 */
				@Override
				public void onPrepared(final MediaPlayer mplayer) {
					try{
						/** 调用win notice urls */
						TrackingReporter.reportUrls(getAdData().getWin_Notice_Urls());
						/** 上报例行监播URL */
						TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 100, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
						TrackingReporter.reportImpression(getHostActivity(), getAdData().getAd_Trackings(), getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
						/** 如果视频播放结束 */
						if (isVideoCompleted()) {
							// A re-prepare after completion still sends the reports above but does
							// not restart playback or the countdown.
							return;
						}
						/** 开始播放 */
						rewardState = 1;
						if (!mplayer.isPlaying())
							mplayer.start();
						timesText.setVisibility(View.VISIBLE);
						volumeButton.setImageResource(R.mipmap.voice_play);
						volumeButton.setVisibility(View.VISIBLE);
						/** 计算倒计时时长 */
						if (getMediaPlayer().getDuration() / 1000 > 0) {
							// See the duration rules in onCreate's prepared callback; the result
							// is in seconds.
							keepDuration = getAdData().getVideo_Duration() > 0 && getAdData().getVideo_Duration() <= getMediaPlayer().getDuration() / 1000 ? getAdData().getVideo_Duration() : getMediaPlayer().getDuration() / 1000;
							keepDuration = getAdData().getVideo_Keep_Duration() > 0 && getAdData().getVideo_Keep_Duration() <= getMediaPlayer().getDuration() / 1000 ? getAdData().getVideo_Keep_Duration() : keepDuration;
						}
						
						/** 广告曝光回调 */
						if (getAdRewardListener() != null) {
							getAdRewardListener().onAdExpose();
						}
						
						/** 启动倒计时 */
						countdown = new RewardCountDownTimer(getKeepDuration() * 1000, 1000L, timesText, 0, new TriggerCallBack() {
							@Override
							public void onTrigger(Object id, Object nullOne, Object nullTwo) {
								/** 完成播放回调 */
								if (getAdRewardListener() != null) {
									getAdRewardListener().onReward();
								}
								/** 切换为关闭按钮 */
								rewardState = 2;
								/** 完成广告呈现逻辑 */
								timesText.setVisibility(View.GONE);
								volumeButton.setImageResource(R.mipmap.w_close);
								showEndCard();
								if (getAdRewardListener() != null) {
									getAdRewardListener().onVideoComplete();
								}
								if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
									videoView.pause();
								}
								markVideoCompleted();
								/** 完成视频广告 */
								TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 102, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
							}
						});
						setCountdown(countdown);
						getCountdown().start();
						countdownStarted = true;
					}catch (Exception e){
					}
				}
			});
			/** 完成监听 */
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mplayer) {
					markVideoCompleted();
				}
			});
		} catch (final Exception e) {
			/** 回调播放失败信息 */
			if (adRewardListener != null) {
				// 29962 is the code sent when installing the player callbacks throws.
				adRewardListener.onError(e.getMessage(), 29962);
			}
		}
	}

	/**
	 * 显示结束画面
	 */
	@SuppressLint({"SetJavaScriptEnabled"})
	private void showEndCard() {
		bottomLayout.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(getAdData().getHtml_Snippet())) {
			setupWebView(webView, getAdData().getHtml_Snippet());
			webView.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(getAdData().getVideo_End_Url())) {
			imageLoader.load(getAdData().getVideo_End_Url()).into(finishImage);
			finishImage.setVisibility(View.VISIBLE);
			setupClickHandlers(finishImage);
		} else {
			setupClickHandlers(mainLayout);
		}
	}

	/**
	 * 清除webview缓存
	 */
	private void clearWebCache() {
		// Deletes the WebView databases and clears history and form data; File.delete on the cache
		// directory succeeds only if the directory is empty.
		if (webView != null) {
			this.deleteDatabase("WebView.db");
			this.deleteDatabase("WebViewCache.db");
			webView.clearHistory();
			webView.clearFormData();
			this.getCacheDir().delete();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, which this order keeps.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.reward_video);

			// Every report and the download service use this as their context source.
			hostActivity = this;
			imageLoader = Glide.with((Activity) this);

			mainLayout = findViewById(R.id.rl_video_mains);
			timesText = findViewById(R.id.tv_video_times);
			volumeButton = findViewById(R.id.iv_video_close);
			videoView = findViewById(R.id.fullVideo);

			bottomLayout = findViewById(R.id.rl_video_bottom);
			titleText = findViewById(R.id.tv_video_title);
			descText = findViewById(R.id.tv_video_des);
			iconView = findViewById(R.id.iv_video_icon);
			finishImage = findViewById(R.id.iv_video_finish);
			logoView = findViewById(R.id.iv_video_logo);
			detailText = findViewById(R.id.tv_video_detail);
			webView = findViewById(R.id.wb_video);
			bottomProgress = findViewById(R.id.pb_video_bottom);
			loadProgress = findViewById(R.id.pb_load);

			// The activity's onClick acts only on iv_video_close; taps on the other views do
			// nothing until setupClickHandlers gives them a listener.
			mainLayout.setOnClickListener(this);
			timesText.setOnClickListener(this);
			volumeButton.setOnClickListener(this);
			detailText.setOnClickListener(this);

			mediaPlayer = videoView.getPlayer();
			
			// Without the extra, adData stays null and the video is never loaded; the load timer
			// then ends the screen.
			if (getIntent().hasExtra("adData")) {
				adData = (Meta_Group) getIntent().getSerializableExtra("adData");
			}
			
			if (getIntent().hasExtra("isPortrait")) {
				isPortrait = getIntent().getBooleanExtra("isPortrait", true);
			}
			
			// Setting the path starts loading the video; event 108 is reported at that point.
			if (getAdData() != null && !TextUtils.isEmpty(getAdData().getVideo_Url())) {
				videoView.setVideoPath(getAdData().getVideo_Url());
				TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 108, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
			}
			/** 广告视频开始播放回调 */
			if (adRewardListener != null) {
				adRewardListener.onAdShow();
			}
			/** 超时定时器 */
			timer = AdTaskTimer.getInstance();
			// When the timer fires before preparation, the listener gets code 29964 and the
			// activity finishes; after preparation isActive is true, so it only reports.
			timer.timeout = 8;
			timer.setOnTimerTaskListener(new AdTaskTimer.TimerTaskListener() {
				@Override
				public void onTimeout() {
					if (getAdRewardListener() != null) {
						getAdRewardListener().onError("video load timeout!", 29964);
					}
					if (!isActive()) {
						finish();
					}
				}
			});
			timer.start();

			/** 显示广告信息 */

			try {
				if (getAdData() != null && getAdData().getInteraction_Type() == 2) {
					if (!StringUtils.isEmpty(getAdData().getAd_Title())) {
						bottomLayout.setVisibility(View.VISIBLE);
						titleText.setText(getAdData().getAd_Title());
						if (!StringUtils.isEmpty(getAdData().getDescriptions())) {
							descText.setText(getAdData().getDescriptions());
							descText.setVisibility(View.VISIBLE);
						} else {
							descText.setVisibility(View.GONE);
						}
						if (!StringUtils.isEmpty(getAdData().getIcon())) {
							iconView.setVisibility(View.VISIBLE);
							imageLoader.load(getAdData().getIcon()).into(iconView);
							logoView.setVisibility(View.VISIBLE);
						} else {
							iconView.setVisibility(View.GONE);
							logoView.setVisibility(View.GONE);
						}
						setupClickHandlers(detailText);
					} else {
						bottomLayout.setVisibility(View.GONE);
					}
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
				/** 播放监听 */
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					/** 准备播放视频 */
					@Override
					public void onPrepared(final MediaPlayer mplayer) {
						// Runs when the video is ready: it marks the activity active, stops the
						// load timer, sends win-notice, event 100 and impression reports, then
						// starts playback and the reward countdown unless the video already
						// completed.
						try{
							/** 已准备好：停止加载超时，隐藏加载条 */
							isActive = true;
							// Hiding the load bar and stopping the timer come first so a failure
							// later in this callback cannot trigger the timeout.
							loadProgress.setVisibility(View.GONE);
							if (timer != null) {
								timer.stop();
							}
							/** 调用win notice urls */
							TrackingReporter.reportUrls(getAdData().getWin_Notice_Urls());
							/** 上报例行监播URL */
							TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 100, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
							TrackingReporter.reportImpression(getHostActivity(), getAdData().getAd_Trackings(), getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
							/** 如果视频播放结束 */
							if (isVideoCompleted()) {
								// Re-preparation after completion repeats the reports but leaves
								// playback and countdown alone.
								return;
							}
							/** 开始播放 */
							rewardState = 1;
							// Playback starts with sound, matching rewardState 1 and the
							// voice_play icon.
							if (!mplayer.isPlaying())
								mplayer.start();
							timesText.setVisibility(View.VISIBLE);
							volumeButton.setImageResource(R.mipmap.voice_play);
							volumeButton.setVisibility(View.VISIBLE);
							/** 计算倒计时时长 */
							if (getMediaPlayer().getDuration() / 1000 > 0) {
								// Uses the ad's Video_Duration when it is positive and no longer
								// than the player's length in seconds, else the player's length.
								// E.g. a 30000 ms video with Video_Duration 25 gives 25.
								keepDuration = getAdData().getVideo_Duration() > 0 && getAdData().getVideo_Duration() <= getMediaPlayer().getDuration() / 1000 ? getAdData().getVideo_Duration() : getMediaPlayer().getDuration() / 1000;
								// A positive Video_Keep_Duration within the video's length
								// overrides that, e.g. 15 gives a 15 s countdown; 0 or 40 keeps
								// 25. For videos under one second keepDuration keeps its old
								// value, initially 0.
								keepDuration = getAdData().getVideo_Keep_Duration() > 0 && getAdData().getVideo_Keep_Duration() <= getMediaPlayer().getDuration() / 1000 ? getAdData().getVideo_Keep_Duration() : keepDuration;
							}
							
							/** 广告曝光回调 */
							if (getAdRewardListener() != null) {
								getAdRewardListener().onAdExpose();
							}
							
							/** 启动倒计时 */
							countdown = new RewardCountDownTimer(getKeepDuration() * 1000, 1000L, timesText, 0, new TriggerCallBack() {
								// Fires when the countdown ends: grant the reward, switch the
								// button to close, show the end card, report completion, pause the
								// video, mark it completed and report event 102.
								@Override
								public void onTrigger(Object id, Object nullOne, Object nullTwo) {
									/** 完成播放回调 */
									if (getAdRewardListener() != null) {
										getAdRewardListener().onReward();
									}
									/** 切换为关闭按钮 */
									rewardState = 2;
									/** 完成广告呈现逻辑 */
									timesText.setVisibility(View.GONE);
									volumeButton.setImageResource(R.mipmap.w_close);
									showEndCard();
									if (getAdRewardListener() != null) {
										getAdRewardListener().onVideoComplete();
									}
									// Playback is paused, not stopped, so the end card sits over
									// the last frame.
									if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
										videoView.pause();
									}
									// Marking completion here stops onPause and onResume from
									// touching the video or countdown again.
									markVideoCompleted();
									/** 完成视频广告 */
									TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 102, getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
								}
							});
							setCountdown(countdown);
							getCountdown().start();
							// Tells onPause there is a running countdown to cancel.
							countdownStarted = true;
						}catch (Exception e){
						}
					}
				});
				/** 完成监听 */
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// Natural end of the video also marks completion, which stops later resumes,
					// but the reward still comes only from the countdown trigger.
					@Override
					public void onCompletion(MediaPlayer mplayer) {
						markVideoCompleted();
					}
				});
			} catch (final Exception e) {
				/** 回调播放失败信息 */
				if (adRewardListener != null) {
					adRewardListener.onError(e.getMessage(), 29962);
				}
			}


		}catch (Exception e){}
	}

	@Override
	public void onResume() {
		try{
			super.onResume();
			if (timer != null && !isActive()) {
				timer.start();
			}
			if (mediaPlayer != null && isActive()) {
				if (!isVideoCompleted() && !mediaPlayer.isPlaying() && pausedPlayback) {
					// On API 26 and up SEEK_CLOSEST lands on the exact saved frame; the older
					// seekTo may land on a nearby sync frame.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mediaPlayer.seekTo(playbackPosition, MediaPlayer.SEEK_CLOSEST);
					} else {
						mediaPlayer.seekTo(playbackPosition);
					}
					mediaPlayer.start();
					pausedPlayback = false;
				} else {
					// When the video is neither playing nor paused by onPause, it is loaded again
					// from its URL and moved 1 ms in, which prepares it once more.
					if (!isVideoCompleted() && !mediaPlayer.isPlaying() && getAdData() != null && !StringUtils.isEmpty(getAdData().getVideo_Url())) {
						videoView.setVideoPath(getAdData().getVideo_Url());
						mediaPlayer.seekTo(1);
					}
				}
			}
			if (!isVideoCompleted() && !countdownStarted) {
				if (getCountdown() != null) {
					// resume() returns a new timer object, which replaces the cancelled one in the
					// field.
					countdown = getCountdown().resume();
					countdownStarted = true;
				}
			}
		}catch (Exception ignored){}
	}

	@Override
	public void onPause() {
		try{
			super.onPause();
			if (timer != null) {
				timer.stop();
			}
			if (mediaPlayer != null && isActive() && !isVideoCompleted() && mediaPlayer.isPlaying() && !pausedPlayback) {
				mediaPlayer.pause();
				// Set before the position is read so onResume knows to seek back and restart.
				pausedPlayback = true;
				playbackPosition = mediaPlayer.getCurrentPosition();
			}
			if (!isVideoCompleted()) {
				if (getCountdown() != null) {
					getCountdown().cancel();
					countdownStarted = false;
				}
			}
		}catch (Exception ignored){}
	}

	@Override
	public void onDestroy() {
		try{
			super.onDestroy();
			isActive = false;
			if(webView != null) {
				this.deleteDatabase("WebView.db");
				this.deleteDatabase("WebViewCache.db");
				webView.clearHistory();
				webView.clearFormData();
				this.getCacheDir().delete();
			}
			if (countdown != null) {
				countdown.cancel();
			}
			if (videoView != null) {
				videoView.release();
			}
			if (timer != null) {
				timer.stop();
			}
			if (isBound) {
				AdManager.getAdContext(hostActivity).unbindService(serviceConnection);
				isBound = false;
			}
			// Clears the static progress listener set in onServiceConnected, which refers to this
			// activity's views.
			APPDownloadService.setOnProgressListener(null);
		}catch (Exception ignored){}
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View view) {
		try{
			if (view.getId() == R.id.iv_video_close) {
				if (rewardState == 1) {
					rewardState = 0;
					volumeButton.setImageResource(R.mipmap.voice_close);
					mediaPlayer.setVolume(0.0f, 0.0f);
					TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 104,getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
				} else if (rewardState == 0) {
					rewardState = 1;
					volumeButton.setImageResource(R.mipmap.voice_play);
					mediaPlayer.setVolume(0.5F, 0.5F);
					TrackingReporter.reportEvent(getHostActivity(), getAdData().getAd_Trackings(), 105,getRawTouchPoints(), getTouchPoints(), videoView.getWidth(), videoView.getHeight());
				} else {
					if (adRewardListener != null) {
						adRewardListener.onAdClose();
					}
					finish();
				}
			}
		}catch (Exception ignored){}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case TrackingReporter.REQUEST_WEB:
					if (adRewardListener != null) {
						adRewardListener.onAdClose();
					}
					finish();
					break;
				default:
					break;
			}
		}catch (Exception ignored){}
	}

	public boolean isVideoCompleted() {
		return videoCompleted;
	}

	/**
	 * One-way latch that always returns true.
	 */
	public boolean markVideoCompleted() {
		return videoCompleted = true;
	}

	public float[] getRawTouchPoints() {
		return rawTouchPoints;
	}

	public float[] getTouchPoints() {
		return touchPoints;
	}

	private int getKeepDuration() {
		return keepDuration;
	}

	/**
	 * Static values are shared by every instance of this activity.
	 */
	public static String getAdTitle() {
		return adTitle;
	}

	public static void setAdTitle(String adTitle) {
		ZHRewardVideo2Activity.adTitle = adTitle;
	}

	public static String getColor() {
		return color;
	}

	public static void setColor(String color) {
		ZHRewardVideo2Activity.color = color;
	}

	public Activity getHostActivity() {
		return hostActivity;
	}

	public Meta_Group getAdData() {
		return adData;
	}

	public static AdRewardVideoListener getAdRewardListener() {
		return adRewardListener;
	}

	public static void setAdRewardListener(AdRewardVideoListener adRewardListener) {
		ZHRewardVideo2Activity.adRewardListener = adRewardListener;
	}

	public RewardCountDownTimer getCountdown() {
		return countdown;
	}

	/**
	 * Returns the timer just stored, so calls can be chained.
	 */
	public RewardCountDownTimer setCountdown(RewardCountDownTimer countdown) {
		return this.countdown = countdown;
	}

	public static void setPackagesReceiver(PackagesBroadcastReceiver packagesReceiver) {
		ZHRewardVideo2Activity.packagesReceiver = packagesReceiver;
	}


	public static AppDownloadListener getAppDownloadListener() {
		return appDownloadListener;
	}

	public static void setAppDownloadListener(AppDownloadListener appDownloadListener) {
		ZHRewardVideo2Activity.appDownloadListener = appDownloadListener;
	}

	public static void setAppInstallListener(AppInstallListener appInstallListener) {
		ZHRewardVideo2Activity.appInstallListener = appInstallListener;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * True between the first prepared callback and onDestroy.
	 */
	public boolean isActive() {
		return isActive;
	}

	public ProgressBar getBottomProgress() {
		return bottomProgress;
	}

	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}

}
