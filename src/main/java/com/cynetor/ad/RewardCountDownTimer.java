package com.cynetor.ad;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.cynetor.ad.listener.TriggerCallBack;

/**
 * Reward countdown: shows the whole seconds left in a TextView each tick and fires the callback
 * when the time is up, with the given id as its first argument. resume() continues a cancelled
 * countdown from the time it had left.
 */
public class RewardCountDownTimer extends CountDownTimer {

    private final long interval;
    private final TextView textView;
    private final int id;
    private final TriggerCallBack callBack;
    private long millisLeft;

    public RewardCountDownTimer(long millis, long interval, TextView textView, int id, TriggerCallBack callBack) {
        super(millis, interval);
        this.interval = interval;
        this.textView = textView;
        this.id = id;
        this.callBack = callBack;
        this.millisLeft = millis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        millisLeft = millisUntilFinished;
        if (textView != null) {
            textView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public void onFinish() {
        millisLeft = 0;
        if (textView != null) {
            textView.setText("0");
        }
        if (callBack != null) {
            callBack.onTrigger(id, null, null);
        }
    }

    /** A new, started timer for the time this one had left. */
    public RewardCountDownTimer resume() {
        RewardCountDownTimer next = new RewardCountDownTimer(millisLeft, interval, textView, id, callBack);
        next.start();
        return next;
    }
}
