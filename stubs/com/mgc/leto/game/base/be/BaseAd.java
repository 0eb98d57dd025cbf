// Stand-in for the mini-game SDK's ad base (host program, not served). The host constructs an
// adapter, calls onInit(), then load() and show(); startTimeout() calls handlerTimeOut() after
// the load timeout (seconds) unless clearTimeout() comes first.
package com.mgc.leto.game.base.be;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.be.bean.LetoAdInfo;

public abstract class BaseAd {
    protected Context mContext;
    protected ViewGroup mContainer;
    protected AdConfig mAdConfig;
    protected String mPosId;
    protected IAdListener mAdListener;
    protected LetoAdInfo mAdInfo = new LetoAdInfo();
    protected boolean loaded;
    protected boolean loading;
    protected boolean mFailed;
    private final int mLoadTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handlerTimeOut();
        }
    };

    public BaseAd(Context context, ViewGroup container, AdConfig adConfig, int adLoadTimeout, IAdListener adListener) {
        mContext = context;
        mContainer = container;
        mAdConfig = adConfig;
        mPosId = adConfig.getPosId();
        mLoadTimeout = adLoadTimeout;
        mAdListener = adListener;
    }

    public void startTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, mLoadTimeout * 1000L);
    }

    public void clearTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    public abstract void onInit();
    public abstract void load();
    public abstract void show();
    public abstract void destroy();
    public abstract void handlerTimeOut();
}
