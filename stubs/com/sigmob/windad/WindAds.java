// Stands in for the Sigmob ad SDK (not served): the SDK entry, started with the app's ids.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds sInstance = new WindAds();
    private WindAdOptions options;

    public static WindAds sharedAds() {
        return sInstance;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        this.options = options;
        return true;
    }

    /** The options of the last start, null before it. */
    public WindAdOptions getOptions() {
        return options;
    }
}
