/*
 * Initializes the cynetor ad SDK: onInit logs the app id from mAdConfig and passes it with
 * mContext to AdManager.InitAdManager.
 */
package com.pelnefen.game.ad.cynetor;

import android.content.Context;
import android.support.annotation.Keep;

import com.cynetor.ad.managers.AdManager;
import com.mgc.leto.game.base.be.BaseADManager;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.trace.LetoTrace;

@Keep
public class CynetorADManager extends BaseADManager {

    private static final String TAG = "CynetorADManager";

    private static final String version = "3.6.2";

    public CynetorADManager(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public void onInit() {
        try {

            LetoTrace.d(TAG, "cynetor ad start init appid=" + mAdConfig.getApp_id());

            AdManager.InitAdManager(mContext, mAdConfig.getApp_id());

        } catch (Exception e) {
            e.printStackTrace();
            LetoTrace.e("cynetor ad init error,errormsg:" + e.getMessage());
        }
    }
}
