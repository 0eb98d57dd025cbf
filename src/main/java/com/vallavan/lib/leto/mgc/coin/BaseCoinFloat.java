/*
 * Declares what a coin float shown over a game must provide: the pending coin count, the total
 * coins added, the total time, whether an exit coin exists and whether the float is showing. It
 * also declares hooks for padding, configuration changes, game end with an exit listener, game
 * info updates, launch, show, hide, pause, resume, touch and destroy. No state or call order is
 * fixed here, so each implementation defines both.
 */
package com.vallavan.lib.leto.mgc.coin;

import android.app.Activity;
import android.content.res.Configuration;

import com.mgc.leto.game.base.config.AppConfig;
import com.mgc.leto.game.base.interfaces.ILetoExitListener;

/**
 * A coin float the mini-game host shows over a game and drives through the game's life cycle.
 */
public abstract class BaseCoinFloat {
    public abstract int getPendingCoin();

    public abstract int getTotalCoinAdded();

    public abstract long getTotalTime();

    public abstract boolean hasExitCoin();

    public abstract boolean isShowing();

    public abstract void setPadding(int left, int top, int right, int bottom);

    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    public abstract void onGameEnd(Activity activity, ILetoExitListener exitListener);

    public abstract void onGameInfoUpdated(AppConfig appConfig);

    public abstract void onHide();

    public abstract void onLaunched();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onShow();

    public abstract void onTouch();

    public abstract void destroy();
}
