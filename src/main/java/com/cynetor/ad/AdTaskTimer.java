package com.cynetor.ad;

/**
 * Load timeout of an ad screen: start() (re)arms it for {@link #timeout} seconds, stop() disarms
 * it; when the time runs out the listener's onTimeout runs on the main thread, once.
 */
public class AdTaskTimer {

    public interface TimerTaskListener {
        void onTimeout();
    }

    /** Seconds from start() to onTimeout. */
    public int timeout = 8;

    private TimerTaskListener listener;
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    /** A new timer: each screen keeps and stops its own. */
    public static AdTaskTimer getInstance() {
        return new AdTaskTimer();
    }

    public void setOnTimerTaskListener(TimerTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        AdHttp.MAIN.removeCallbacks(fire);
        AdHttp.MAIN.postDelayed(fire, timeout * 1000L);
    }

    public void stop() {
        AdHttp.MAIN.removeCallbacks(fire);
    }
}
