// Stand-in for the mini-game SDK's feed ad base (host program, not served).
package com.mgc.leto.game.base.be;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.bean.AdConfig;

public abstract class BaseFeedAd extends BaseAd {
    public BaseFeedAd(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IAdListener listener) {
        super(context, container, adConfig, adLoadTimeout, listener);
    }

    public abstract FeedAdModel getGenericModel();

    public int getActionType() {
        return getGenericModel() == null ? -1 : getGenericModel().getInteractionType();
    }

    public abstract View getNativeView();
}
