// Stand-in for the mini-game SDK's ad platform manager base (host program, not served): the host
// creates a platform's manager and calls onInit().
package com.mgc.leto.game.base.be;

import android.content.Context;

import com.mgc.leto.game.base.be.bean.AdConfig;

public abstract class BaseADManager {
    protected Context mContext;
    protected AdConfig mAdConfig;

    public BaseADManager(Context context, AdConfig adConfig) {
        mContext = context;
        mAdConfig = adConfig;
    }

    public abstract void onInit();
}
