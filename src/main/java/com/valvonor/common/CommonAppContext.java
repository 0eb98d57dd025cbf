package com.valvonor.common;

import android.app.Application;

/**
 * The app's Application; sInstance lets code without a context of its own start screens.
 */
public class CommonAppContext extends Application {
    public static CommonAppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
