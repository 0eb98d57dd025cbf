package com.cynetor.ad.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Video view that owns its MediaPlayer from construction, so callers can set the player's
 * listeners (getPlayer) before any video is given. setVideoPath prepares asynchronously; the
 * picture goes to this view's surface once it exists.
 */
public class NewVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private final MediaPlayer player = new MediaPlayer();

    public NewVideoView(Context context) {
        this(context, null);
    }

    public NewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Drops whatever the player held and prepares the new source; the player's prepared
     * listener is called when it is ready.
     */
    public void setVideoPath(String path) {
        try {
            player.reset();
            player.setDataSource(path);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not prepared yet: nothing is playing
        }
    }

    public void release() {
        player.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (Exception ignored) {
            // released already
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            player.setDisplay(null);
        } catch (Exception ignored) {
            // released already
        }
    }
}
