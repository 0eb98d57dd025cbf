// Stand-in for the mini-game SDK's video ad base (host program, not served).
package com.mgc.leto.game.base.be;

import android.content.Context;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.bean.AdConfig;

public abstract class BaseVideoAd extends BaseAd {
    protected IVideoAdListener mVideoAdListener;

    public BaseVideoAd(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IVideoAdListener listener) {
        super(context, container, adConfig, adLoadTimeout, listener);
        mVideoAdListener = listener;
    }
}
