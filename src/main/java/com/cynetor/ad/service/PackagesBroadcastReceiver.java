package com.cynetor.ad.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cynetor.ad.TrackingReporter;
import com.cynetor.ad.listener.AppInstallListener;
import com.cynetor.ad.models.Ad_Trackings;

import java.util.List;

/**
 * Waits for the install of the app an ad click downloaded: when that package is added it
 * reports the install tracking of the click and tells the install listener, then stops
 * listening.
 */
public class PackagesBroadcastReceiver extends BroadcastReceiver {

    /** Tracking event type of a finished install. */
    public static final int EVENT_INSTALLED = 1003;

    private List<Ad_Trackings> trackings;
    private float[] rawPos;
    private float[] localPos;
    private String requestId;
    private String awaitedPackage;
    private AppInstallListener installListener;
    private Context registeredOn;

    /** The trackings (and touch points) of the click whose app is awaited. */
    public void setClickTrackings(List<Ad_Trackings> trackings, float[] rawPos, float[] localPos, String requestId) {
        this.trackings = trackings;
        this.rawPos = rawPos;
        this.localPos = localPos;
        this.requestId = requestId;
    }

    /** Starts listening (on the application context) for the package's install. */
    void await(Context context, String packageName, AppInstallListener listener) {
        awaitedPackage = packageName;
        installListener = listener;
        if (registeredOn == null) {
            registeredOn = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= 33) {
                registeredOn.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registeredOn.registerReceiver(this, filter);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        if (awaitedPackage == null || !awaitedPackage.equals(packageName)) {
            return;
        }
        Log.d("PackagesReceiver", "installed " + packageName + " of request " + requestId);
        awaitedPackage = null;
        TrackingReporter.reportEvent(context, trackings, EVENT_INSTALLED, rawPos, localPos, 0, 0);
        if (installListener != null) {
            installListener.onInstalled(packageName);
        }
        registeredOn.unregisterReceiver(this);
        registeredOn = null;
    }
}
