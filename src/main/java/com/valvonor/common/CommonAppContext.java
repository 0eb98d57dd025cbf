package com.valvonor.common;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.valvonor.main.R;

/**
 * The app's Application; sInstance lets code without a context of its own start screens. Starts
 * the umeng analytics agent with the app key and channel settings (res/values/strings.xml).
 */
public class CommonAppContext extends Application {
    public static CommonAppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getString(R.string.umeng_app_key), getString(R.string.umeng_channel)));
    }
}
