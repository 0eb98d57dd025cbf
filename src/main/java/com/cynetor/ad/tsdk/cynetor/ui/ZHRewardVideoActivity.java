/*
 * Runs a full-screen rewarded video ad. onCreate reads the serialized ad data from the intent,
 * points the video view at the ad's video URL, starts a load-timeout timer and installs the player
 * callbacks through setupPlayer. When the player prepares, a countdown starts. When the countdown
 * fires, the reward and completion callbacks go to the static listener, the volume button turns
 * into a close button, and showAdContent shows an HTML snippet, an end image or a clickable
 * layout. Clicks are reported with touch coordinates recorded by touch listeners. A click then
 * opens a URL, tries a deeplink, or binds APPDownloadService to download and install a package.
 * Listeners and ids sit in static fields, so every instance reads whatever was last set through
 * the static setters.
 */
package com.cynetor.ad.tsdk.cynetor.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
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

import java.util.List;

/**
 * Acts as the click listener for four views wired in onCreate. onClick only acts on the
 * volume/close button, and what that button does depends on playState.
 */
public class ZHRewardVideoActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static fields belong to the class, not to one screen, so a value set through the setters
     * below stays in place after an instance is destroyed and is seen by the next one.
     */
    private static AppDownloadListener appDownloadListener;
    private static AdRewardVideoListener adListener;
    public static AppInstallListener appInstallListener;
    /**
     * Handed to the download service in onServiceConnected; packagesReceiver also gets the click
     * trackings on every reported click.
     */
    public static PackagesBroadcastReceiver packagesReceiver;
    private static String channelId;
    private static String userId;
    /**
     * All public view fields are filled from the reward_video layout in onCreate and are null
     * before setContentView runs.
     */
    public RelativeLayout mainLayout;
    public TextView timesText;
    public ImageView volumeButton;
    public NewVideoView videoView;
    public RelativeLayout bottomLayout;
    public TextView titleText;
    public TextView descText;
    public ImageView iconImage;
    public ImageView finishImage;
    public ImageView logoImage;
    public TextView detailText;
    public WebView webView;
    /**
     * Assigned only in onServiceConnected. While it is null, a download request binds the service;
     * once set, a request can only trigger installApk.
     */
    public APPDownloadService downloadService;
    /**
     * Load-timeout timer from AdTaskTimer.getInstance(). It is stopped when the player prepares,
     * on pause and on destroy, and restarted on resume while not yet prepared.
     */
    public AdTaskTimer timer;
    /**
     * Countdown length in seconds, derived in onPrepared from the media duration and the ad's
     * duration fields. It stays at its previous value, 0 at first, when the media reports under
     * one second.
     */
    private int countdownSeconds;
    private ProgressBar bottomProgressBar;
    private Activity hostActivity;
    private ProgressBar loadingProgressBar;
    /**
     * Read from the "adData" extra in onCreate and null when the extra is absent; most click and
     * reporting paths dereference it without a check.
     */
    private Meta_Group adData;
    /**
     * Set when the player prepares and cleared in onDestroy. While false, the load timeout
     * finishes the activity, and onPause/onResume leave playback alone.
     */
    private boolean prepared;
    /**
     * Set by the player's completion callback or by the countdown trigger. Once true, onPrepared
     * returns before restarting playback, and pause/resume no longer touch the player or the
     * countdown.
     */
    private boolean completed;
    /**
     * Becomes 1 in onPrepared and 2 in the countdown trigger; before the trigger, onClick flips it
     * between 0 and 1.
     */
    private int playState;
    /**
     * Created in onPrepared; onResume replaces it with the object returned by resume().
     */
    private RewardCountDownTimer countDownTimer;
    /**
     * Obtained from videoView.getPlayer() in onCreate; setupPlayer attaches the prepared, error
     * and completion listeners to this instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created at most once per activity and reused for every bind and unbind, so unbindService
     * always receives the same object that bindService got.
     */
    private ServiceConnection serviceConnection;
    /**
     * Glide request manager tied to this activity, used for the icon and end images.
     */
    private RequestManager glideManager;

    /**
     * Click coordinates for reporting. Indexes 0 and 1 hold the x and y of the last ACTION_DOWN,
     * and 2 and 3 those of ACTION_UP. downRawPos is relative to the screen, downLocalPos to the
     * touched view. Both arrays are passed to every TrackingReporter call, to the download service
     * and to the receiver.
     */
    private float[] downRawPos = new float[4];
    private float[] downLocalPos = new float[4];
    /**
     * Holds the return value of bindService. It guards unbindService so the unbind happens once,
     * either when the download reaches exactly 1.0 or in onDestroy.
     */
    private boolean serviceBound = false;

    /**
     * Read from the "isPortrait" extra, defaulting to true when the extra is missing.
     */
    public boolean portrait = true;

    /**
     * 标志变量：计时器是否已恢复
     */
    private boolean countdownStarted = false;

    /**
     * 视频播放状态记录
     */
    private boolean pausedWhilePlaying = false;
    /**
     * Set together with pausedWhilePlaying in onPause, only if the player was actually playing,
     * and holds the position in milliseconds. The flag check there stops a second onPause without
     * a resume from overwriting the first position; onResume seeks back here and clears the flag.
     */
    private int savedPosition = 0;


    /**
     * 绑定下载服务开始下载，服务已存在且安装包已下载时直接安装
     */
    public static void startDownloadService(final ZHRewardVideoActivity activity, String downloadUrl, final Meta_Group data)
    {
        // Static counterpart of startDownload, callable from the callbacks built in the static
        // showAdContent. Without a connected service it builds an Intent carrying the download_url
        // and app_name extras, then both binds and starts the service. The bind's success becomes
        // serviceBound.
        if (activity.downloadService == null)
        {
            // The connection is built once and reused, so a second call before onServiceConnected
            // arrives binds again with the same connection object.
            if (activity.serviceConnection == null)
            {
                activity.serviceConnection = new ServiceConnection()
                {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service)
                    {
                        // Everything the service needs is wired only here: download listener,
                        // trackings with the shared coordinate arrays, progress listener, install
                        // listeners and request id. If the bind never connects, none of it is set.
                        APPDownloadService.ServiceBinder binder = (APPDownloadService.ServiceBinder) service;
                        activity.downloadService = binder.getService();
                        activity.downloadService.downloadListener = getAppDownloadListener();
                        activity.downloadService.setTrackings(data.getAd_Trackings(), activity.downRawPos, activity.downLocalPos);
                        // The progress listener is registered through a static setter on the
                        // service class, which is why onDestroy sets it back to null.
                        APPDownloadService.setOnProgressListener(new APPDownloadService.ProgressListener()
                        {
                            @Override
                            public void onStarted()
                            {
                                // Event 1000 is reported when the download starts, with the
                                // current touch coordinates and the video view size.
                                TrackingReporter.reportEvent(getHostActivity(activity), data.getAd_Trackings(), 1000, activity.downRawPos, activity.downLocalPos, activity.videoView.getWidth(), activity.videoView.getHeight());
                                if (getAppDownloadListener() != null)
                                {
                                    getAppDownloadListener().onDownloadActive(data.getApp_Package());
                                }
                            }

                            @Override
                            public void onProgressChanged(float progress)
                            {
                                // progress is a fraction. 0.42 becomes 42, any value above 1 is
                                // clamped to 100, and the int cast truncates, so 0.999 shows 99.
                                int downloadProgress = (int) (progress > 1 ? 100 : progress * 100);
                                // Only a value of exactly 1.0 reaches the unbind. The serviceBound
                                // check makes the unbind happen once; later updates at 1.0 only
                                // refresh the bar.
                                if (progress == 1)
                                {
                                    if (isServiceBound(activity))
                                    {
                                        downloadProgress = 100;
                                        AdManager.getAdContext(getHostActivity(activity)).unbindService(getServiceConnection(activity));
                                        clearServiceBound(activity);
                                        // Sets the detail label to its fixed post-download text,
                                        // given here as an escaped literal.
                                        activity.detailText.setText("\u7acb\u5373\u5b89\u88c5");
                                    }
                                }
                                // The bottom progress bar becomes visible on the first progress
                                // update and stays visible.
                                getBottomProgressBar(activity).setProgress(downloadProgress);
                                getBottomProgressBar(activity).setVisibility(View.VISIBLE);
                            }
                        });
                        activity.downloadService.setInstallListeners(packagesReceiver, appInstallListener);
                        activity.downloadService.requestId = data.getRequest_Id();
                    }

                    // Nothing is reset on disconnect, so downloadService keeps its last value, and
                    // later requests take the installApk branch.
                    @Override
                    public void onServiceDisconnected(ComponentName name)
                    {

                    }
                };
            }
            Intent intent = new Intent(AdManager.getAdContext(activity.hostActivity), APPDownloadService.class);
            intent.putExtra("download_url", downloadUrl);
            intent.putExtra("app_name", data.getApp_Package());
            // BIND_AUTO_CREATE creates the service if needed. The following startService makes it
            // a started service, so it keeps running after the unbind at download completion.
            activity.serviceBound = AdManager.getAdContext(activity.hostActivity).bindService(intent, activity.serviceConnection, Context.BIND_AUTO_CREATE);
            AdManager.getAdContext(activity.hostActivity).startService(intent);
        }
        else
        {
            // With the service already connected, a request installs only when APPDownloadService
            // reports a non-empty APK path; otherwise it does nothing.
            if (!TextUtils.isEmpty(APPDownloadService.getApkPath()))
            {
                activity.downloadService.installApk(AdManager.getAdContext(activity.hostActivity));
            }
        }
    }

    public static String getChannelId()
    {
        return channelId;
    }

    public static void setChannelId(String channelId)
    {
        ZHRewardVideoActivity.channelId = channelId;
    }

    public static String getAdUserId()
    {
        return userId;
    }

    public static void setUserId(String userId)
    {
        ZHRewardVideoActivity.userId = userId;
    }

    public static AdRewardVideoListener getAdListener()
    {
        return adListener;
    }

    public static void setAdListener(AdRewardVideoListener adListener)
    {
        ZHRewardVideoActivity.adListener = adListener;
    }

    public static AppDownloadListener getAppDownloadListener()
    {
        return appDownloadListener;
    }

    public static void setAppDownloadListener(AppDownloadListener appDownloadListener)
    {
        ZHRewardVideoActivity.appDownloadListener = appDownloadListener;
    }

    public static void setAppInstallListener(AppInstallListener appInstallListener)
    {
        ZHRewardVideoActivity.appInstallListener = appInstallListener;
    }

    public static void setPackagesReceiver(PackagesBroadcastReceiver packagesBroadcastReceiver)
    {
        ZHRewardVideoActivity.packagesReceiver = packagesBroadcastReceiver;
    }

    /**
     * These static accessors give anonymous callbacks and the static methods access to private
     * state through an explicit activity reference; each setter returns the value it just
     * assigned.
     */
    public static int setPlayState(ZHRewardVideoActivity activity, int state)
    {
        return activity.playState = state;
    }

    public static RewardCountDownTimer setCountDownTimer(ZHRewardVideoActivity activity, RewardCountDownTimer timer)
    {
        return activity.countDownTimer = timer;
    }

    public static boolean markCompleted(ZHRewardVideoActivity activity)
    {
        return activity.completed = true;
    }

    public static boolean markPrepared(ZHRewardVideoActivity activity)
    {
        return activity.prepared = true;
    }

    /**
     * Writes countdownSeconds; the value is in seconds.
     */
    public static int setVideoDuration(ZHRewardVideoActivity activity, int duration)
    {
        return activity.countdownSeconds = duration;
    }

    public static ProgressBar getLoadingProgressBar(ZHRewardVideoActivity activity)
    {
        return activity.loadingProgressBar;
    }

    public static Meta_Group getAdData(ZHRewardVideoActivity activity)
    {
        return activity.adData;
    }

    public static Activity getHostActivity(ZHRewardVideoActivity activity)
    {
        return activity.hostActivity;
    }

    public static boolean isPrepared(ZHRewardVideoActivity activity)
    {
        return activity.prepared;
    }

    public static boolean isCompleted(ZHRewardVideoActivity activity)
    {
        return activity.completed;
    }

    public static MediaPlayer getMediaPlayer(ZHRewardVideoActivity activity)
    {
        return activity.mediaPlayer;
    }

    public static ServiceConnection getServiceConnection(ZHRewardVideoActivity activity)
    {
        return activity.serviceConnection;
    }

    public static ProgressBar getBottomProgressBar(ZHRewardVideoActivity activity)
    {
        return activity.bottomProgressBar;
    }

    public static RewardCountDownTimer getCountDownTimer(ZHRewardVideoActivity activity)
    {
        return activity.countDownTimer;
    }

    public static int getCountdownSeconds(ZHRewardVideoActivity activity)
    {
        return activity.countdownSeconds;
    }

    public static float[] getDownRawPos(ZHRewardVideoActivity activity)
    {
        return activity.downRawPos;
    }

    public static float[] getDownLocalPos(ZHRewardVideoActivity activity)
    {
        return activity.downLocalPos;
    }

    public static boolean isServiceBound(ZHRewardVideoActivity activity)
    {
        return activity.serviceBound;
    }

    public static boolean clearServiceBound(ZHRewardVideoActivity activity)
    {
        return activity.serviceBound = false;
    }

    /**
     * Called from the countdown trigger after the reward is granted. It hides the bottom info bar
     * and picks one end state: the ad's HTML snippet in the web view, else the end image loaded
     * into finishImage, else the whole main layout made clickable.
     */
    public static void showAdContent(final ZHRewardVideoActivity activity)
    {
        activity.bottomLayout.setVisibility(View.GONE);
        if (activity.adData != null && !StringUtils.isEmpty(activity.adData.getHtml_Snippet()))
        {
            WebView adWebView = activity.webView;
            String contentHtml = activity.adData.getHtml_Snippet();
            WebSettings webSettings = adWebView.getSettings();
            // JavaScript on, scripts may open windows, wide viewport with overview mode so the
            // page fits the view width, no web database or app cache, and LOAD_NO_CACHE so
            // resources are not taken from the cache.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadsImagesAutomatically(true);

            adWebView.setWebViewClient(new WebViewClient()
            {
                // On Lollipop and later the request-based overload forwards the URL string to the
                // older overload, so both paths share one handler.
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    try
                    {
                        // Only interaction type 2 is intercepted: the click is reported, the
                        // receiver gets trackings, and the URL being navigated to becomes the
                        // download URL. The method still returns the default WebViewClient result,
                        // so the WebView goes on to load that URL as well.
                        if (activity.adData != null)
                        {
                            if (activity.adData.getInteraction_Type() == 2)
                            {
                                if (getAdListener() != null)
                                {
                                    getAdListener().onAdClick(activity.adData.getInteraction_Type());
                                }
                                TrackingReporter.reportClick(activity.adData.getClick_Track(), activity.downRawPos, activity.downLocalPos, getHostActivity(activity), activity.videoView.getWidth(), activity.videoView.getHeight());
                                if (packagesReceiver != null)
                                {
                                    packagesReceiver.setClickTrackings(activity.adData.getAd_Trackings(), activity.downRawPos, activity.downLocalPos, activity.adData.getRequest_Id());
                                }
                                startDownloadService(activity, url, activity.adData);
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                        // Any exception during reporting or download start returns false, so the
                        // WebView still loads the URL.
                        return false;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
                {
                    // Cancelling the handler aborts the load on any certificate error.
                    sslErrorHandler.cancel();
                }
            });
            // The snippet is loaded as UTF-8 HTML with a null base URL and a null history URL.
            adWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
            adWebView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // ACTION_DOWN fills all four slots with the down point, so if no ACTION_UP
                    // arrives the up slots equal the down slots. ACTION_UP overwrites only slots 2
                    // and 3; every other action is ignored.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        //获取相对屏幕的坐标，即以屏幕左上角为原点
                        activity.downRawPos[0] = activity.downRawPos[2] = event.getRawX();
                        activity.downRawPos[1] = activity.downRawPos[3] = event.getRawY();
                        //获取相对View的坐标，即以此View左上角为原点
                        activity.downLocalPos[0] = activity.downLocalPos[2] = event.getX();
                        activity.downLocalPos[1] = activity.downLocalPos[3] = event.getY();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        //获取相对屏幕的坐标，即以屏幕左上角为原点
                        activity.downRawPos[2] = event.getRawX();
                        activity.downRawPos[3] = event.getRawY();
                        //获取相对View的坐标，即以此View左上角为原点
                        activity.downLocalPos[2] = event.getX();
                        activity.downLocalPos[3] = event.getY();
                    }
                    // Returning false leaves the touch unconsumed, so the WebView still receives
                    // it and links keep working.
                    return false;
                }
            });
            // The web view is shown right after loading starts; the page arrives asynchronously.
            activity.webView.setVisibility(View.VISIBLE);
        }
        else if (!StringUtils.isEmpty(activity.adData.getVideo_End_Url()))
        {
            // Glide fills finishImage asynchronously while the view is made visible at once.
            activity.glideManager.load(activity.adData.getVideo_End_Url()).into(activity.finishImage);
            activity.finishImage.setVisibility(View.VISIBLE);
            activity.bindClickListeners(activity.finishImage);
        }
        else
        {
            // bindClickListeners replaces the click listener onCreate set on mainLayout, the
            // activity itself, because a view holds a single OnClickListener.
            activity.bindClickListeners(activity.mainLayout);
        }
    }

    /**
     * Applies the same settings, URL interception, SSL handling and touch tracking as
     * showAdContent to a given web view and loads the given HTML. It leaves visibility unchanged
     * and has no image or layout fallback.
     */
    private void setupWebView(WebView adWebView, String contentHtml)
    {
        WebSettings webSettings = adWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        adWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    if (adData != null)
                    {
                        if (adData.getInteraction_Type() == 2)
                        {
                            if (getAdListener() != null)
                            {
                                getAdListener().onAdClick(adData.getInteraction_Type());
                            }
                            TrackingReporter.reportClick(adData.getClick_Track(), downRawPos, downLocalPos, hostActivity, videoView.getWidth(), videoView.getHeight());
                            if (packagesReceiver != null)
                            {
                                packagesReceiver.setClickTrackings(adData.getAd_Trackings(), downRawPos, downLocalPos, adData.getRequest_Id());
                            }
                            // The outer activity is passed explicitly because startDownloadService
                            // is static.
                            startDownloadService(ZHRewardVideoActivity.this, url, adData);
                        }
                    }
                }
                catch (Exception ignored)
                {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
            {
                sslErrorHandler.cancel();
            }
        });
        adWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
        adWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    //获取相对屏幕的坐标，即以屏幕左上角为原点
                    downRawPos[0] = downRawPos[2] = event.getRawX();
                    downRawPos[1] = downRawPos[3] = event.getRawY();
                    //获取相对View的坐标，即以此View左上角为原点
                    downLocalPos[0] = downLocalPos[2] = event.getX();
                    downLocalPos[1] = downLocalPos[3] = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    //获取相对屏幕的坐标，即以屏幕左上角为原点
                    downRawPos[2] = event.getRawX();
                    downRawPos[3] = event.getRawY();
                    //获取相对View的坐标，即以此View左上角为原点
                    downLocalPos[2] = event.getX();
                    downLocalPos[3] = event.getY();
                }
                return false;
            }
        });
    }

    /**
     * Instance-field version of showAdContent with the same three-way choice: HTML snippet, end
     * image, or clickable main layout.
     */
    private void loadAdContent()
    {
        bottomLayout.setVisibility(View.GONE);
        if (adData != null && !StringUtils.isEmpty(adData.getHtml_Snippet()))
        {
            WebView adWebView = webView;
            String contentHtml = adData.getHtml_Snippet();
            WebSettings webSettings = adWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadsImagesAutomatically(true);
            adWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    try
                    {
                        if (adData != null)
                        {
                            if (adData.getInteraction_Type() == 2)
                            {
                                if (getAdListener() != null)
                                {
                                    getAdListener().onAdClick(adData.getInteraction_Type());
                                }
                                TrackingReporter.reportClick(adData.getClick_Track(), downRawPos, downLocalPos, hostActivity, videoView.getWidth(), videoView.getHeight());
                                if (packagesReceiver != null)
                                {
                                    packagesReceiver.setClickTrackings(adData.getAd_Trackings(), downRawPos, downLocalPos, adData.getRequest_Id());
                                }
                                // The same type 2 interception as in showAdContent: report, hand
                                // trackings to the receiver, then start the download from the
                                // navigated URL.
                                startDownloadService(ZHRewardVideoActivity.this, url, adData);
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                        return false;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
                {
                    sslErrorHandler.cancel();
                }
            });
            adWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
            adWebView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        //获取相对屏幕的坐标，即以屏幕左上角为原点
                        downRawPos[0] = downRawPos[2] = event.getRawX();
                        downRawPos[1] = downRawPos[3] = event.getRawY();
                        //获取相对View的坐标，即以此View左上角为原点
                        downLocalPos[0] = downLocalPos[2] = event.getX();
                        downLocalPos[1] = downLocalPos[3] = event.getY();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        //获取相对屏幕的坐标，即以屏幕左上角为原点
                        downRawPos[2] = event.getRawX();
                        downRawPos[3] = event.getRawY();
                        //获取相对View的坐标，即以此View左上角为原点
                        downLocalPos[2] = event.getX();
                        downLocalPos[3] = event.getY();
                    }
                    return false;
                }
            });
            webView.setVisibility(View.VISIBLE);
        }
        else if (!StringUtils.isEmpty(adData.getVideo_End_Url()))
        {
            glideManager.load(adData.getVideo_End_Url()).into(finishImage);
            finishImage.setVisibility(View.VISIBLE);
            bindClickListeners(finishImage);
        }
        else
        {
            bindClickListeners(mainLayout);
        }
    }

    /**
     * First sets up the bottom info bar from the ad data. Then it installs the prepared, error and
     * completion listeners on mediaPlayer. An exception anywhere in this setup is reported to the
     * listener with code 29962.
     */
    private void setupPlayer()
    {
        try
        {
            if (adData != null)
            {
                // The bar appears only for interaction type 2 with a non-empty title. Description
                // and icon each hide when empty, and the logo follows the icon's visibility.
                if (adData.getInteraction_Type() == 2)
                {
                    if (!StringUtils.isEmpty(adData.getAd_Title()))
                    {
                        bottomLayout.setVisibility(View.VISIBLE);
                        titleText.setText(adData.getAd_Title());
                        if (!StringUtils.isEmpty(adData.getDescriptions()))
                        {
                            descText.setText(adData.getDescriptions());
                            descText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            descText.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(adData.getIcon()))
                        {
                            iconImage.setVisibility(View.VISIBLE);
                            glideManager.load(adData.getIcon()).into(iconImage);
                            logoImage.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            iconImage.setVisibility(View.GONE);
                            logoImage.setVisibility(View.GONE);
                        }
                        // Replaces the activity's own click listener that onCreate set on
                        // detailText.
                        bindClickListeners(detailText);
                    }
                    else
                    {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                bottomLayout.setVisibility(View.GONE);
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    try
                    {
                        // prepared is set first, so the load timeout no longer finishes the
                        // activity even if a later step in this callback throws.
                        markPrepared(ZHRewardVideoActivity.this);
                        getLoadingProgressBar(ZHRewardVideoActivity.this).setVisibility(View.GONE);
                        if (timer != null)
                        {
                            timer.stop();
                        }
                        // The win notice URLs, event 100 and the impression are reported on every
                        // prepare. That includes a re-prepare after onResume reloads the video
                        // path.
                        TrackingReporter.reportUrls(getAdData(ZHRewardVideoActivity.this).getWin_Notice_Urls());
                        TrackingReporter.reportEvent(getHostActivity(ZHRewardVideoActivity.this), getAdData(ZHRewardVideoActivity.this).getAd_Trackings(), 100, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                        TrackingReporter.reportImpression(getHostActivity(ZHRewardVideoActivity.this), getAdData(ZHRewardVideoActivity.this).getAd_Trackings(), downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                        // After completion this callback stops here, without restarting playback
                        // or building a new countdown.
                        if (isCompleted(ZHRewardVideoActivity.this))
                        {
                            return;
                        }
                        // Playback starts with sound: playState 1 and the voice_play icon match
                        // the unmuted state onClick expects.
                        setPlayState(ZHRewardVideoActivity.this, 1);
                        // Seeking to 0 makes every prepare restart the video from the beginning.
                        getMediaPlayer(ZHRewardVideoActivity.this).seekTo(0);
                        if (!player.isPlaying())
                        {
                            player.start();
                        }
                        timesText.setVisibility(View.VISIBLE);
                        volumeButton.setImageResource(R.mipmap.voice_play);
                        volumeButton.setVisibility(View.VISIBLE);
                        // The media duration in whole seconds must be at least 1. Under 1000 ms
                        // both assignments are skipped, and the countdown keeps the old
                        // countdownSeconds, 0 on first use.
                        if (getMediaPlayer(ZHRewardVideoActivity.this).getDuration() / 1000 > 0)
                        {
                            // Example: 30000 ms of media gives 30. A Video_Duration of 15 lies in
                            // 1..30 and is used; a Video_Duration of 0 or 40 falls back to the
                            // full 30.
                            setVideoDuration(ZHRewardVideoActivity.this, getAdData(ZHRewardVideoActivity.this).getVideo_Duration() > 0 && getAdData(ZHRewardVideoActivity.this).getVideo_Duration() <= getMediaPlayer(ZHRewardVideoActivity.this).getDuration() / 1000 ? getAdData(ZHRewardVideoActivity.this).getVideo_Duration() : getMediaPlayer(ZHRewardVideoActivity.this).getDuration() / 1000);
                            // Video_Keep_Duration overrides only when it lies in 1..media seconds.
                            // With 15 from above, a keep duration of 10 gives 10, while 0 or 45
                            // keeps 15.
                            setVideoDuration(ZHRewardVideoActivity.this, getAdData(ZHRewardVideoActivity.this).getVideo_Keep_Duration() > 0 && getAdData(ZHRewardVideoActivity.this).getVideo_Keep_Duration() <= getMediaPlayer(ZHRewardVideoActivity.this).getDuration() / 1000 ? getAdData(ZHRewardVideoActivity.this).getVideo_Keep_Duration() : getCountdownSeconds(ZHRewardVideoActivity.this));
                        }
                        if (getAdListener() != null)
                        {
                            getAdListener().onAdExpose();
                        }
                        // The countdown runs countdownSeconds * 1000 ms and ticks every 1000 ms,
                        // with timesText passed to the timer; 10 seconds gives 10000 ms. A fresh
                        // timer is built on every prepare that passes the completion check.
                        setCountDownTimer(ZHRewardVideoActivity.this, new RewardCountDownTimer(getCountdownSeconds(ZHRewardVideoActivity.this) * 1000, 1000L, timesText, 0, new TriggerCallBack()
                        {
                            @Override
                            public void onTrigger(Object id, Object nullOne, Object nullTwo)
                            {
                                // Trigger order: reward callback, playState 2 so the button now
                                // closes, timer text hidden, close icon, end content,
                                // video-complete callback, video stopped, completed flag, then
                                // event 102.
                                if (getAdListener() != null)
                                {
                                    getAdListener().onReward();
                                }
                                setPlayState(ZHRewardVideoActivity.this, 2);
                                timesText.setVisibility(View.GONE);
                                volumeButton.setImageResource(R.mipmap.w_close);
                                showAdContent(ZHRewardVideoActivity.this);
                                if (getAdListener() != null)
                                {
                                    getAdListener().onVideoComplete();
                                }
                                if (getMediaPlayer(ZHRewardVideoActivity.this) != null && getMediaPlayer(ZHRewardVideoActivity.this).isPlaying())
                                {
                                    videoView.stop();
                                }
                                // From here on, onPause and onResume leave the player and the
                                // countdown alone.
                                markCompleted(ZHRewardVideoActivity.this);
                                TrackingReporter.reportEvent(getHostActivity(ZHRewardVideoActivity.this), getAdData(ZHRewardVideoActivity.this).getAd_Trackings(), 102, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                            }
                        }));
                        getCountDownTimer(ZHRewardVideoActivity.this).start();
                        // The flag lets onPause cancel the countdown and onResume resume it once
                        // per pause.
                        countdownStarted = true;
                    }
                    catch (Exception e)
                    {
                        // Failures inside the prepared handler are reported with code 29960.
                        if (getAdListener() != null)
                        {
                            getAdListener().onError(e.getMessage(), 29960);
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // The message has the form "video play error=what_extra"; what 100 with extra
                    // 3 gives "video play error=100_3". It is reported with code 29961.
                    StringBuilder builder = new StringBuilder();
                    builder.append("=");
                    builder.append(what);
                    builder.append("_");
                    builder.append(extra);
                    if (getAdListener() != null)
                    {
                        getAdListener().onError("video play error" + builder, 29961);
                    }
                    // Returning false means MediaPlayer also calls the completion listener, so a
                    // playback error marks the ad completed.
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // A natural end only sets completed. The reward and the end content come only
                    // from the countdown trigger.
                    markCompleted(ZHRewardVideoActivity.this);
                }
            });
        }
        catch (Exception e)
        {
            if (adListener != null)
            {
                adListener.onError(e.getMessage(), 29962);
            }
        }
    }

    /**
     * Fits the video inside the view area while keeping its aspect ratio, then centers it.
     * Portrait example: a 1080x1920 area and a 1280x720 video give ratios of about 1.185 and
     * 0.375. The larger ratio wins, so the video becomes about 1080 wide and 608 high.
     */
    private void adjustVideoLayout()
    {
        try
        {
            int videoAreaWidth = videoView.getWidth();
            int videoAreaHeight = videoView.getHeight();
            // A null player gives 0x0 video dimensions.
            int videoWidth = mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
            int videoHeight = mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
            float widthRatio = videoWidth;
            float heightRatio = videoHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                widthRatio /= videoAreaWidth;
                heightRatio /= videoAreaHeight;
            }
            else
            {
                widthRatio /= videoAreaHeight;
                heightRatio /= videoAreaWidth;
            }
            // In landscape, the area's width and height swap roles in the ratios above. Any
            // exception leaves the current layout params in place.
            float scale = Math.max(widthRatio, heightRatio);
            videoWidth = (int) Math.ceil(videoWidth / scale);
            videoHeight = (int) Math.ceil(videoHeight / scale);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            videoView.setLayoutParams(params);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Applies the same bottom-bar rules as the start of setupPlayer, without touching the player.
     */
    private void showAdInfo()
    {
        if (adData != null)
        {
            if (adData.getInteraction_Type() == 2)
            {
                if (!StringUtils.isEmpty(adData.getAd_Title()))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                    titleText.setText(adData.getAd_Title());
                    if (!StringUtils.isEmpty(adData.getDescriptions()))
                    {
                        descText.setText(adData.getDescriptions());
                        descText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        descText.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(adData.getIcon()))
                    {
                        iconImage.setVisibility(View.VISIBLE);
                        glideManager.load(adData.getIcon()).into(iconImage);
                        logoImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        iconImage.setVisibility(View.GONE);
                        logoImage.setVisibility(View.GONE);
                    }
                    bindClickListeners(detailText);
                }
                else
                {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                bottomLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the web view exists. It deletes the app databases named WebView.db and
     * WebViewCache.db, clears the web view's history and form data, and tries to delete the cache
     * directory.
     */
    private void clearWebCache()
    {
        if (webView != null)
        {
            deleteDatabase("WebView.db");
            deleteDatabase("WebViewCache.db");
            webView.clearHistory();
            webView.clearFormData();
            getCacheDir().delete();
        }
    }

    /**
     * Instance-field version of startDownloadService with the same bind, start, progress and
     * install steps.
     */
    private void startDownload(String app_download_url, final Meta_Group meta_group)
    {
        if (downloadService == null)
        {
            if (serviceConnection == null)
            {
                serviceConnection = new ServiceConnection()
                {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service)
                    {
                        APPDownloadService.ServiceBinder binder = (APPDownloadService.ServiceBinder) service;
                        downloadService = binder.getService();
                        downloadService.downloadListener = getAppDownloadListener();
                        downloadService.setTrackings(meta_group.getAd_Trackings(), downRawPos, downLocalPos);
                        APPDownloadService.setOnProgressListener(new APPDownloadService.ProgressListener()
                        {
                            @Override
                            public void onStarted()
                            {
                                TrackingReporter.reportEvent(hostActivity, meta_group.getAd_Trackings(), 1000, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                                if (getAppDownloadListener() != null)
                                {
                                    getAppDownloadListener().onDownloadActive(meta_group.getApp_Package());
                                }
                            }

                            @Override
                            public void onProgressChanged(float progress)
                            {
                                // Same conversion as in startDownloadService: 0.42 gives 42 and
                                // values above 1 give 100.
                                int downloadProgress = (int) (progress > 1 ? 100 : progress * 100);
                                if (progress == 1)
                                {
                                    if (isServiceBound(ZHRewardVideoActivity.this))
                                    {
                                        downloadProgress = 100;
                                        AdManager.getAdContext(hostActivity).unbindService(getServiceConnection(ZHRewardVideoActivity.this));
                                        clearServiceBound(ZHRewardVideoActivity.this);
                                        detailText.setText("\u7acb\u5373\u5b89\u88c5");
                                    }
                                }
                                getBottomProgressBar(ZHRewardVideoActivity.this).setProgress(downloadProgress);
                                getBottomProgressBar(ZHRewardVideoActivity.this).setVisibility(View.VISIBLE);
                            }
                        });
                        downloadService.setInstallListeners(packagesReceiver, appInstallListener);
                        downloadService.requestId = meta_group.getRequest_Id();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name)
                    {

                    }
                };
            }
            Intent intent = new Intent(AdManager.getAdContext(hostActivity), APPDownloadService.class);
            intent.putExtra("download_url", app_download_url);
            intent.putExtra("app_name", meta_group.getApp_Package());
            serviceBound = AdManager.getAdContext(hostActivity).bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            AdManager.getAdContext(hostActivity).startService(intent);
        }
        else
        {
            if (!TextUtils.isEmpty(APPDownloadService.getApkPath()))
            {
                downloadService.installApk(AdManager.getAdContext(hostActivity));
            }
        }
    }

    /**
     * Gives a view both coordinate tracking and the ad click handler. The touch listener returns
     * false, so the click listener still fires after ACTION_UP, by which time both coordinate
     * pairs are filled.
     */
    private void bindClickListeners(View view)
    {
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    //获取相对屏幕的坐标，即以屏幕左上角为原点
                    downRawPos[0] = downRawPos[2] = event.getRawX();
                    downRawPos[1] = downRawPos[3] = event.getRawY();
                    //获取相对View的坐标，即以此View左上角为原点
                    downLocalPos[0] = downLocalPos[2] = event.getX();
                    downLocalPos[1] = downLocalPos[3] = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    //获取相对屏幕的坐标，即以屏幕左上角为原点
                    downRawPos[2] = event.getRawX();
                    downRawPos[3] = event.getRawY();
                    //获取相对View的坐标，即以此View左上角为原点
                    downLocalPos[2] = event.getX();
                    downLocalPos[3] = event.getY();
                }
                return false;
            }
        });
        // A view holds one click listener, so this replaces any listener set earlier, including
        // the activity's own.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Every click first sends the listener callback, the click tracking and the
                    // receiver trackings, then branches on interaction type. A null adData throws
                    // and is reported with code 29965.
                    if (getAdListener() != null)
                    {
                        getAdListener().onAdClick(adData.getInteraction_Type());
                    }
                    TrackingReporter.reportClick(adData.getClick_Track(), downRawPos, downLocalPos, hostActivity, videoView.getWidth(), videoView.getHeight());
                    if (packagesReceiver != null)
                    {
                        packagesReceiver.setClickTrackings(adData.getAd_Trackings(), downRawPos, downLocalPos, adData.getRequest_Id());
                    }
                    // Type 2 downloads directly from Click_Url.
                    if (adData.getInteraction_Type() == 2)
                    {
                        startDownloadService(ZHRewardVideoActivity.this, adData.getClick_Url(), adData);
                    }
                    else if (adData.getInteraction_Type() == 1)
                    {
                        // Type 1 opens Click_Url with the "rewardvideo" tag and the static channel
                        // and user ids.
                        TrackingReporter.openClickUrl(hostActivity, adData.getClick_Url(), "rewardvideo", channelId, userId);
                    }
                    else if (adData.getInteraction_Type() == 6)
                    {
                        // Type 6 reports event 10000, then tries the deeplink. On success it
                        // reports 10001; on failure, or when the deeplink is empty, it reports
                        // 10002 and opens Click_Url instead.
                        TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 10000, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                        if (!StringUtils.isEmpty(adData.getDeeplink()))
                        {
                            if (StringUtils.openDeeplink(hostActivity, adData.getDeeplink()))
                            {
                                TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 10001, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                            }
                            else
                            {
                                TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 10002, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                                TrackingReporter.openClickUrl(hostActivity, adData.getClick_Url(), "rewardvideo", channelId, userId);
                            }
                        }
                        else
                        {
                            TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 10002, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                            TrackingReporter.openClickUrl(hostActivity, adData.getClick_Url(), "rewardvideo", channelId, userId);
                        }
                    }
                    else if (adData.getInteraction_Type() == 99)
                    {
                        // Type 99 splits Click_Url with ClickUrlParser. Element 1 replaces
                        // __CLICK_ID__ in every tracking URL, and element 0 is used as the
                        // download URL. A null result skips both steps, leaving only the reporting
                        // above.
                        String[] click_pair = ClickUrlParser.parse(adData.getClick_Url());
                        if (click_pair != null)
                        {
                            for (int i = 0; i < adData.getAd_Trackings().size(); i++)
                            {
                                Ad_Trackings trackings = adData.getAd_Trackings().get(i);
                                List<String> ad_urls = trackings.getTrackingUrls();
                                for (int j = 0; j < ad_urls.size(); j++)
                                {
                                    // Each tracking URL is rewritten with the placeholder
                                    // replaced, and the tracking object is then stored back at
                                    // index i.
                                    ad_urls.set(j, ad_urls.get(j).replace("__CLICK_ID__", click_pair[1]));
                                }
                                adData.getAd_Trackings().set(i, trackings);
                            }
                            startDownloadService(ZHRewardVideoActivity.this, click_pair[0], adData);
                        }
                    }
                }
                catch (Exception e)
                {
                    if (getAdListener() != null)
                    {
                        getAdListener().onError(e.getMessage(), 29965);
                    }
                }
            }
        });
    }

    /**
     * Only a result for TrackingReporter.REQUEST_WEB matters here: it tells the listener the ad
     * closed and finishes. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == TrackingReporter.REQUEST_WEB)
            {
                if (adListener != null)
                {
                    adListener.onAdClose();
                }
                finish();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * The back key does nothing. The activity finishes only through the close button after the
     * countdown, a REQUEST_WEB result, or a load timeout before the player prepares.
     */
    @Override
    public void onBackPressed()
    {
        //禁用返回键
    }

    /**
     * Only R.id.iv_video_close is handled. The other views registered in onCreate do nothing here,
     * and their listener may be replaced later by bindClickListeners. Exceptions are ignored.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            if (view.getId() == R.id.iv_video_close)
            {
                //0：静音，1：有声播放，其他：播放结束后关闭
                if (playState == 0)
                {
                    playState = 1;
                    // Unmuting sets both channels to 0.5 and reports event 105. Muting sets 0 and
                    // reports event 104.
                    mediaPlayer.setVolume(0.5f, 0.5f);
                    volumeButton.setImageResource(R.mipmap.voice_play);
                    TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 105, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                }
                else if (playState == 1)
                {
                    playState = 0;
                    mediaPlayer.setVolume(0f, 0f);
                    volumeButton.setImageResource(R.mipmap.voice_close);
                    TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 104, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                }
                else
                {
                    // After the countdown playState is 2, so the same button now closes the ad.
                    if (adListener != null)
                    {
                        adListener.onAdClose();
                    }
                    finish();
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, which is why it precedes it
            // here; the window is then made fullscreen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.reward_video);
            // The activity is its own host; hostActivity is the context used for reporting and for
            // AdManager.getAdContext.
            hostActivity = ZHRewardVideoActivity.this;
            glideManager = Glide.with((Activity) this);
            mainLayout = findViewById(R.id.rl_video_mains);
            timesText = findViewById(R.id.tv_video_times);
            volumeButton = findViewById(R.id.iv_video_close);
            videoView = findViewById(R.id.fullVideo);
            bottomLayout = findViewById(R.id.rl_video_bottom);
            titleText = findViewById(R.id.tv_video_title);
            descText = findViewById(R.id.tv_video_des);
            iconImage = findViewById(R.id.iv_video_icon);
            finishImage = findViewById(R.id.iv_video_finish);
            logoImage = findViewById(R.id.iv_video_logo);
            detailText = findViewById(R.id.tv_video_detail);
            webView = findViewById(R.id.wb_video);
            bottomProgressBar = findViewById(R.id.pb_video_bottom);
            loadingProgressBar = findViewById(R.id.pb_load);

            // Registers the activity as click handler; bindClickListeners may later replace this
            // for mainLayout and detailText.
            mainLayout.setOnClickListener(this);
            timesText.setOnClickListener(this);
            volumeButton.setOnClickListener(this);
            detailText.setOnClickListener(this);

            // The player must be fetched before setupPlayer, which attaches its listeners to this
            // reference.
            mediaPlayer = videoView.getPlayer();

            // Expects a Serializable Meta_Group under "adData". Without it adData stays null and
            // no video path is set.
            if (getIntent().hasExtra("adData"))
            {
                adData = (Meta_Group) getIntent().getSerializableExtra("adData");
            }
            if (getIntent().hasExtra("isPortrait"))
            {
                portrait = getIntent().getBooleanExtra("isPortrait", true);
            }
            if (adData != null)
            {
                if (!TextUtils.isEmpty(adData.getVideo_Url()))
                {
                    videoView.setVideoPath(adData.getVideo_Url());
                    // Event 108 is reported during onCreate, before layout, so the view width and
                    // height passed are typically 0.
                    TrackingReporter.reportEvent(hostActivity, adData.getAd_Trackings(), 108, downRawPos, downLocalPos, videoView.getWidth(), videoView.getHeight());
                }
            }

            // onAdShow fires whether or not a video path was set.
            if (adListener != null)
            {
                adListener.onAdShow();
            }

            // The shared timer gets a timeout of 8 in AdTaskTimer's units. On timeout, error 29964
            // is always reported, but the activity finishes only if the player has not prepared.
            timer = AdTaskTimer.getInstance();
            timer.timeout = 8;
            timer.setOnTimerTaskListener(new AdTaskTimer.TimerTaskListener()
            {
                @Override
                public void onTimeout()
                {
                    if (adListener != null)
                    {
                        adListener.onError("video load timeout!", 29964);
                    }
                    if (!isPrepared(ZHRewardVideoActivity.this))
                    {
                        finish();
                    }
                }
            });
            // The timer starts before setupPlayer installs the prepared listener, which is what
            // stops it.
            timer.start();
            setupPlayer();
        }
        catch (Exception e)
        {
            // Any failure during creation is reported with code 29963.
            if (adListener != null)
            {
                adListener.onError(e.getMessage(), 29963);
            }
        }
    }

    /**
     * Teardown order: clear prepared, clear web data, unbind if still bound, clear the static
     * progress listener, cancel the countdown, release the video view, stop the timer, then call
     * super.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            prepared = false;
            clearWebCache();
            // The bind is released only if it has not already been released at download
            // completion.
            if (serviceBound)
            {
                AdManager.getAdContext(hostActivity).unbindService(serviceConnection);
                serviceBound = false;
            }
            APPDownloadService.setOnProgressListener(null);
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
            }
            if (videoView != null)
            {
                videoView.release();
            }
            if (timer != null)
            {
                timer.stop();
            }
            super.onDestroy();
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            super.onPause();
            if (timer != null)
            {
                timer.stop();
            }
            // Playback is paused only while prepared, not completed and actually playing.
            if (mediaPlayer != null && prepared && !completed)
            {
                if (mediaPlayer.isPlaying() && !pausedWhilePlaying)
                {
                    mediaPlayer.pause();
                    pausedWhilePlaying = true;
                    // The position is read after pausing, in milliseconds.
                    savedPosition = mediaPlayer.getCurrentPosition();
                }
            }
            // Each pause before completion cancels the countdown and clears countdownStarted, so
            // onResume will resume it.
            if (!completed && countDownTimer != null)
            {
                countDownTimer.cancel();
                countdownStarted = false;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Also runs right after onCreate. prepared is false then, so only the timeout restart below
     * applies.
     */
    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            // While the video is still loading, the timeout timer is restarted after a pause.
            if (timer != null && !prepared)
            {
                timer.start();
            }
            if (mediaPlayer != null && prepared)
            {
                if (!completed && !mediaPlayer.isPlaying() && pausedWhilePlaying)
                {
                    // From API 26, SEEK_CLOSEST seeks to the exact saved position; the older
                    // seekTo may land on a nearby sync frame.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        mediaPlayer.seekTo(savedPosition, MediaPlayer.SEEK_CLOSEST);
                    }
                    else
                    {
                        mediaPlayer.seekTo(savedPosition);
                    }
                    mediaPlayer.start();
                    pausedWhilePlaying = false;
                }
                else if (!completed && !mediaPlayer.isPlaying() && adData != null && !StringUtils.isEmpty(adData.getVideo_Url()))
                {
                    // When prepared, not completed and not playing, without a saved pause, the
                    // video path is set again and the player seeks to 1. onPrepared then seeks to
                    // 0 and restarts the countdown on the next prepare.
                    videoView.setVideoPath(adData.getVideo_Url());
                    mediaPlayer.seekTo(1);
                }
            }
            // Resumes only a countdown that was actually cancelled, once per pause.
            if (!completed && !countdownStarted && countDownTimer != null)
            {
                // resume() returns the timer to use from now on, so the field is replaced.
                countDownTimer = countDownTimer.resume();
                countdownStarted = true;
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
