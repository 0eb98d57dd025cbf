/*
 * Keeps one process-wide listener that takes network-provider location updates from the system
 * LocationManager and stores each new fix in lastLocation. startLocation registers the listener
 * and stopLocation removes it; both reach the manager through the Application instance.
 */
package com.valvonor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valvonor.common.CommonAppContext;

/**
 * Follows the device's coarse (network) location while started; keeps the latest fix.
 */
public class LocationUtil {
    private static LocationUtil sInstance;

    private Location lastLocation;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs on the looper of the thread that called startLocation; each new fix replaces
            // the previous one.
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized LocationUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LocationUtil();
        }
        return sInstance;
    }

    /** Call only with the location permission granted. */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        LocationManager manager = manager();
        // A device without a network provider gets no updates and no error.
        if (!manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // Asks for updates no more often than every 60000 ms and for moves of at least 100 m.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, listener);
    }

    public void stopLocation() {
        // Removes the same listener object that startLocation registered.
        manager().removeUpdates(listener);
    }

    private static LocationManager manager() {
        return (LocationManager) CommonAppContext.sInstance.getSystemService(Context.LOCATION_SERVICE);
    }
}
