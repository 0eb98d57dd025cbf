// Stands in for the Sigmob ad SDK (not served): what its full-screen and rewarded video ads share.
// A load answers after LOAD_MILLIS on the main looper (an empty placement id fails with an error);
// a loaded placement is ready until shown; show plays start, then after PLAY_MILLIS the end.
package com.sigmob.windad;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public abstract class WindVideoAd<L> {
    public static final long LOAD_MILLIS = 2000;
    public static final long PLAY_MILLIS = 5000;
    private final Set<String> ready = new HashSet<>();
    protected L listener;
    private Handler playHandler;
    private Runnable playEnd;
    private String playingId;

    protected abstract void onLoadSuccess(L listener, String id);

    protected abstract void onLoadError(L listener, WindAdError error, String id);

    protected abstract void onPlayStart(L listener, String id);

    /** The video played to its end. */
    protected abstract void onPlayEnd(L listener, String id);

    protected boolean load(WindAdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        final String id = request.getPlacementId();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!id.isEmpty()) {
                    ready.add(id);
                }
                if (listener == null) {
                    return;
                }
                if (id.isEmpty()) {
                    onLoadError(listener, new WindAdError("placement id is empty"), id);
                } else {
                    onLoadSuccess(listener, id);
                }
            }
        }, LOAD_MILLIS);
        return true;
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    protected boolean play(WindAdRequest request) {
        final String id = request.getPlacementId();
        if (!ready.remove(id)) {
            return false;
        }
        playingId = id;
        playHandler = new Handler(Looper.getMainLooper());
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    onPlayStart(listener, id);
                }
            }
        });
        playEnd = new Runnable() {
            @Override
            public void run() {
                playEnd = null;
                if (listener != null) {
                    onPlayEnd(listener, id);
                }
            }
        };
        playHandler.postDelayed(playEnd, PLAY_MILLIS);
        return true;
    }

    /** Stops the playing ad before its end: its placement id, or null when none plays. */
    protected String stopPlay() {
        if (playEnd == null) {
            return null;
        }
        playHandler.removeCallbacks(playEnd);
        playEnd = null;
        return playingId;
    }
}
