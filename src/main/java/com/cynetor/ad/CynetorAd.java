/*
 * Base of each ad type here. request runs AdManager.requestAd on the worker pool and posts the
 * outcome to the main thread. There loading is cleared, and exactly one of onReceived, onEmpty or
 * onFailed runs, unless destroy was called. adView builds the view, binds touch recording and
 * click handling, and posts the impression report. click reports the click track, then acts by
 * interaction type: a browser open, a deeplink with fallback, or the download service. rawPos and
 * localPos are shared by the touch listener and every report, so they hold the last touch on any
 * view of this instance.
 */
package com.cynetor.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.listener.AdListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.models.Ad_Trackings;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.service.APPDownloadService;

import java.util.List;

/**
 * What the ad types share: the ad request on a worker thread with the answer back on the main
 * thread, the ad's view (image and title), touch points, impression and click trackings, and the
 * click action by interaction type (as the reward video screen acts).
 */
abstract class CynetorAd {
    /**
     * Codes passed to onError: a request exception, a feed ad with nothing to render, a show
     * before any load, and an exception during click handling.
     */
    static final int ERROR_REQUEST = 29901;
    static final int ERROR_RENDER = 29902;
    static final int ERROR_NOT_LOADED = 29903;
    static final int ERROR_CLICK = 29965;

    final Context context;
    final int posId;
    /** Names the ad type to the in-app browser ("key" extra). */
    private final String key;
    /** The ad type's listener, for the callbacks the ad types share (none for the reward video). */
    AdListener adListener;
    AppDownloadListener downloadListener;
    /**
     * True from request until its answer is posted back; subclasses check it to avoid a second
     * concurrent request.
     */
    boolean loading;
    /**
     * Set by destroy; it drops later request answers and impression reports but does not stop a
     * request already running.
     */
    boolean destroyed;
    /**
     * Both arrays hold downX, downY, upX, upY, in screen and view coordinates respectively.
     */
    final float[] rawPos = new float[4];
    final float[] localPos = new float[4];

    CynetorAd(Context context, int posId, String key) {
        this.context = context;
        this.posId = posId;
        this.key = key;
    }

    public void setDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Asks the ad server for the ad; the answer comes to onReceived / onEmpty / onFailed. */
    void request() {
        loading = true;
        AdHttp.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                Meta_Group ad = null;
                String error = null;
                try {
                    ad = AdManager.requestAd(posId);
                } catch (Exception e) {
                    // Exceptions without a message still yield a non-null error, so a failure is
                    // never taken for an empty answer; for example, a message-less exception gives
                    // its toString.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final Meta_Group received = ad;
                final String failure = error;
                AdHttp.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the destroyed check, so a destroyed instance does not
                        // stay marked as loading.
                        loading = false;
                        if (destroyed) {
                            return;
                        }
                        // A failure takes precedence; a null ad with no exception means the server
                        // had no ad.
                        if (failure != null) {
                            onFailed(failure, ERROR_REQUEST);
                        } else if (received == null) {
                            onEmpty();
                        } else {
                            onReceived(received);
                        }
                    }
                });
            }
        });
    }

    abstract void onReceived(Meta_Group ad);

    void onEmpty() {
        if (adListener != null) {
            adListener.onNoAd();
        }
    }

    void onFailed(String msg, int code) {
        if (adListener != null) {
            adListener.onError(msg, code);
        }
    }

    /** The ad's view: image above title (feed, interstitial); banner lays them in a row. */
    LinearLayout adView(Activity activity, Meta_Group ad, boolean row) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // A missing image or title is simply left out; with neither, the layout is empty
        // (FeedNativeAd checks for this case).
        if (!StringUtils.isEmpty(ad.getImage_Url())) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // In a row the image is a fixed 64 by 50 dp, and the title takes the remaining width
            // through weight 1.
            layout.addView(image, row ? new LinearLayout.LayoutParams(dp(activity, 64), dp(activity, 50))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(activity).load(ad.getImage_Url()).into(image);
        }
        if (!StringUtils.isEmpty(ad.getAd_Title())) {
            TextView title = new TextView(activity);
            title.setText(ad.getAd_Title());
            title.setTextColor(Color.BLACK);
            title.setPadding(dp(activity, 8), dp(activity, 4), dp(activity, 8), dp(activity, 4));
            layout.addView(title, row ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bindClick(activity, layout, ad);
        // posted: runs once the view is attached (shown), its impression
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported after destroy. The impression uses whatever positions are
                // stored at that moment: the last touch on this instance, or zeros.
                if (!destroyed) {
                    TrackingReporter.reportImpression(context, ad.getAd_Trackings(), rawPos, localPos, layout.getWidth(), layout.getHeight());
                    TrackingReporter.reportUrls(ad.getWin_Notice_Urls());
                    if (adListener != null) {
                        adListener.onAdExposure();
                    }
                }
            }
        });
        return layout;
    }

    /** A small text button (close, skip). */
    static TextView button(Activity activity, String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // ARGB value: black with alpha 0x99, about 60 percent opaque.
        button.setBackgroundColor(0x99000000);
        button.setPadding(dp(activity, 8), dp(activity, 2), dp(activity, 8), dp(activity, 2));
        return button;
    }

    static int dp(Context context, int value) {
        // Converts dp to pixels for the current density; for example, 8 dp at density 2.0 gives 16
        // px, and the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private void bindClick(final Activity activity, final View view, final Meta_Group ad) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a down event all four slots take the down point, so a click without an up
                // event reports zero movement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rawPos[0] = rawPos[2] = event.getRawX();
                    rawPos[1] = rawPos[3] = event.getRawY();
                    localPos[0] = localPos[2] = event.getX();
                    localPos[1] = localPos[3] = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rawPos[2] = event.getRawX();
                    rawPos[3] = event.getRawY();
                    localPos[2] = event.getX();
                    localPos[3] = event.getY();
                }
                // Returning false leaves the event to the view, so the click listener still fires.
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onAdClicked comes before the action. Any exception from the callback or the
                // action is turned into onError with ERROR_CLICK.
                try {
                    if (adListener != null) {
                        adListener.onAdClicked(ad.getInteraction_Type());
                    }
                    click(activity, ad, v.getWidth(), v.getHeight());
                } catch (Exception e) {
                    onFailed(e.getMessage(), ERROR_CLICK);
                }
            }
        });
    }

    /** Reports the click and acts on it by interaction type. */
    void click(Activity activity, Meta_Group ad, int width, int height) {
        // The click track is reported first, for every type; a type not handled below does nothing
        // beyond that.
        TrackingReporter.reportClick(ad.getClick_Track(), rawPos, localPos, activity, width, height);
        int type = ad.getInteraction_Type();
        // Type 2 downloads straight from the click url; type 1 opens it in the in-app browser.
        if (type == 2) {
            download(activity, ad.getClick_Url(), ad, width, height);
        } else if (type == 1) {
            TrackingReporter.openClickUrl(activity, ad.getClick_Url(), key, null, null);
        } else if (type == 6) {
            // Event 10000 is reported before the deeplink attempt. 10001 follows when the deeplink
            // opened; otherwise 10002 follows and the click url opens in the browser. An empty
            // deeplink goes straight to the fallback.
            TrackingReporter.reportEvent(activity, ad.getAd_Trackings(), 10000, rawPos, localPos, width, height);
            if (!StringUtils.isEmpty(ad.getDeeplink()) && StringUtils.openDeeplink(activity, ad.getDeeplink())) {
                TrackingReporter.reportEvent(activity, ad.getAd_Trackings(), 10001, rawPos, localPos, width, height);
            } else {
                TrackingReporter.reportEvent(activity, ad.getAd_Trackings(), 10002, rawPos, localPos, width, height);
                TrackingReporter.openClickUrl(activity, ad.getClick_Url(), key, null, null);
            }
        } else if (type == 99) {
            // Blocks this main-thread handler for up to 15 seconds while the worker fetches. On
            // null, nothing further happens after the click track.
            String[] clickPair = ClickUrlParser.parse(ad.getClick_Url());
            if (clickPair != null) {
                for (Ad_Trackings tracking : ad.getAd_Trackings()) {
                    List<String> urls = tracking.getTrackingUrls();
                    for (int i = 0; i < urls.size(); i++) {
                        // The lists are changed in place, so later reports that read them from
                        // this ad carry the click id.
                        urls.set(i, urls.get(i).replace("__CLICK_ID__", clickPair[1]));
                    }
                }
                download(activity, clickPair[0], ad, width, height);
            }
        }
    }

    /**
     * Starts the app download service and hands it the listener and the ad's trackings (bound
     * only for that: the started service keeps downloading once unbound); its start is reported
     * as the reward video screen does.
     */
    private void download(final Activity activity, String url, final Meta_Group ad, final int width, final int height) {
        // Both the binding and the start go through the context AdManager.getAdContext returns.
        final Context appContext = AdManager.getAdContext(activity);
        Intent intent = new Intent(appContext, APPDownloadService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("app_name", ad.getApp_Package());
        appContext.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Unbinding at once leaves the started service running. The binding only serves to
                // hand over the listener, the trackings and the request id.
                appContext.unbindService(this);
                // With any other binder the service gets no listener or trackings, but the
                // download still proceeds.
                if (!(binder instanceof APPDownloadService.ServiceBinder)) {
                    return;
                }
                APPDownloadService service = ((APPDownloadService.ServiceBinder) binder).getService();
                service.downloadListener = downloadListener;
                service.setTrackings(ad.getAd_Trackings(), rawPos, localPos);
                service.requestId = ad.getRequest_Id();
                // The progress listener is set on the service class, so the latest download
                // started replaces it. Event 1000 and onDownloadActive use this ad's values.
                APPDownloadService.setOnProgressListener(new APPDownloadService.ProgressListener() {
                    @Override
                    public void onStarted() {
                        TrackingReporter.reportEvent(activity, ad.getAd_Trackings(), 1000, rawPos, localPos, width, height);
                        if (downloadListener != null) {
                            downloadListener.onDownloadActive(ad.getApp_Package());
                        }
                    }

                    @Override
                    public void onProgressChanged(float progress) {
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Started after the bind request; the download url and app name travel in the intent
        // extras.
        appContext.startService(intent);
    }
}
