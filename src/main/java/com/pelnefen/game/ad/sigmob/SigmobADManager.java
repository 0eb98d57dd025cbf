/*
 * Starts the Sigmob ad SDK for the Leto ad framework: when the base manager calls onInit, it hands
 * the app id and token from its AdConfig to the SDK's shared WindAds instance.
 */
package com.pelnefen.game.ad.sigmob;

import android.content.Context;
import android.support.annotation.Keep;

import com.mgc.leto.game.base.be.BaseADManager;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

@Keep
public class SigmobADManager extends BaseADManager {
    private static final String version="2.21.0";
    private static final String TAG = "SigmobADManager";
    
    public SigmobADManager(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public void onInit() {
        LetoTrace.d("Leto",  "sigmob ad start init");
        WindAds ads = WindAds.sharedAds();
        // Both credentials come from the AdConfig given to the constructor, and nothing here
        // checks that they are set before the SDK starts.
        ads.startWithOptions(mContext, new WindAdOptions(mAdConfig.getApp_id(),mAdConfig.getApp_token()));
    }
 
}
