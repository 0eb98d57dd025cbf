/*
 * A started service runs one download at a time: onStartCommand reads the extras, sets the busy
 * flag and hands the work to a new thread, which streams the body to a file and posts each
 * listener call to the main looper. Both the finish path and the failure path run on the main
 * thread, clear the busy flag and stop the service by its start id; the finish path also reports
 * the download-finished tracking and opens the installer. Bound screens should set the trackings,
 * touch points, requestId and install listeners before the download ends, since the finish path
 * reads them then.
 */
package com.cynetor.ad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cynetor.ad.AdHttp;
import com.cynetor.ad.StringUtils;
import com.cynetor.ad.TrackingReporter;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.listener.AppInstallListener;
import com.cynetor.ad.models.Ad_Trackings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Downloads the app an ad advertises ("download_url", saved as "app_name".apk; app_name is the
 * app's package) and opens the installer when done. Started and bound by the ad screens: the
 * binder hands them this service to set the listeners and trackings on. Progress goes to the
 * static ProgressListener on the main thread: onStarted, then onProgressChanged below 1, and 1
 * exactly once at the end.
 */
public class APPDownloadService extends Service {

    public interface ProgressListener {
        void onStarted();

        void onProgressChanged(float progress);
    }

    /** Tracking event types this service reports (1000, the download start, is the caller's). */
    public static final int EVENT_DOWNLOAD_FINISHED = 1001;
    public static final int EVENT_INSTALL_STARTED = 1002;

    /**
     * Static, so one listener is shared by every caller and stays set until replaced; passing null
     * stops the progress calls.
     */
    private static ProgressListener progressListener;
    /**
     * Set to null when a download starts, and to the absolute path only after a success, on the
     * main thread.
     */
    private static String apkPath;

    public AppDownloadListener downloadListener;
    /** The ad request this download belongs to. */
    public String requestId;

    private final ServiceBinder binder = new ServiceBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Ad_Trackings> trackings;
    private float[] rawPos;
    private float[] localPos;
    private PackagesBroadcastReceiver packagesReceiver;
    private AppInstallListener installListener;
    private String packageName;
    /**
     * Read and written only on the main thread: set in onStartCommand and cleared in both end
     * paths.
     */
    private boolean downloading;

    public class ServiceBinder extends Binder {
        public APPDownloadService getService() {
            return APPDownloadService.this;
        }
    }

    public static void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /** The last downloaded apk, or null while a download runs and before any finished. */
    public static String getApkPath() {
        return apkPath;
    }

    public void setTrackings(List<Ad_Trackings> trackings, float[] rawPos, float[] localPos) {
        this.trackings = trackings;
        this.rawPos = rawPos;
        this.localPos = localPos;
    }

    /** The receiver that waits for the app's install and the listener it tells. */
    public void setInstallListeners(PackagesBroadcastReceiver receiver, AppInstallListener listener) {
        this.packagesReceiver = receiver;
        this.installListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a download that is already running makes the start a no-op.
        if (intent == null || downloading) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("download_url");
        packageName = intent.getStringExtra("app_name");
        downloading = true;
        // Cleared first, so getApkPath does not hand out the previous apk while a file of the same
        // name is being rewritten.
        apkPath = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, final int startId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onStarted();
                }
            }
        });
        // Uses the app-specific external downloads dir, or the internal files dir when external
        // storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        final File file = new File(dir, (StringUtils.isEmpty(packageName) ? "app" : packageName) + ".apk");
        try {
            HttpURLConnection connection = AdHttp.open(url);
            try {
                // This is -1 when the server sends no length; then no percent is posted, and
                // listeners see onStarted followed by 1.
                long total = connection.getContentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Whole percent, e.g. 4,096,000 of 8,192,000 bytes gives 50 and posts 0.5;
                        // 100 is held back for the end, and because done only grows, each percent
                        // is posted once.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent >= 0 && percent < 100 && percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(percent / 100f);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            // Posted after the streams close, so the file is complete when apkPath is published
            // and the installer opens.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    apkPath = file.getAbsolutePath();
                    downloading = false;
                    if (progressListener != null) {
                        progressListener.onProgressChanged(1f);
                    }
                    if (downloadListener != null) {
                        downloadListener.onProgress(1f);
                        downloadListener.onDownloadFinished(packageName);
                    }
                    // The size macros become 0; the touch macros take the points from
                    // setTrackings, or -999 when none were set.
                    TrackingReporter.reportEvent(APPDownloadService.this, trackings, EVENT_DOWNLOAD_FINISHED, rawPos, localPos, 0, 0);
                    installApk(APPDownloadService.this);
                    // stopSelf with this id stops the service only if no later start came in.
                    stopSelf(startId);
                }
            });
        } catch (IOException e) {
            // The partial file is removed and apkPath stays null, so installApk does nothing.
            file.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloading = false;
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(packageName);
                    }
                    stopSelf(startId);
                }
            });
        }
    }

    private void postProgress(final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                if (downloadListener != null) {
                    downloadListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Opens the system installer on the downloaded apk and waits for the app's install (the
     * receiver given, or one of this service's own with its trackings).
     */
    public void installApk(Context context) {
        if (StringUtils.isEmpty(apkPath)) {
            return;
        }
        File file = new File(apkPath);
        // From API 24 a file uri handed to another app throws, so the apk goes through a
        // FileProvider whose authority is the host package plus .cynetor.fileprovider, which the
        // manifest must declare.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".cynetor.fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a service context start the installer; the read grant lets the installer
        // open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!StringUtils.isEmpty(packageName)) {
            // Without a receiver from setInstallListeners, one is made with this service's
            // trackings, so the installed event is still reported.
            if (packagesReceiver == null) {
                packagesReceiver = new PackagesBroadcastReceiver();
                packagesReceiver.setClickTrackings(trackings, rawPos, localPos, requestId);
            }
            // Listening starts before the installer opens, so a quick install is not missed.
            packagesReceiver.await(context, packageName, installListener);
        }
        context.startActivity(intent);
        // Reported once startActivity returns, so it means the installer was opened, not that the
        // app is installed.
        TrackingReporter.reportEvent(context, trackings, EVENT_INSTALL_STARTED, rawPos, localPos, 0, 0);
    }
}
