/*
 * A VideoView that fills whatever size its parent gives it, keeps playback errors away from the
 * user, and can set the player's volume by reading VideoView's private player field through
 * reflection.
 */
package com.cynetor.ad.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.lang.reflect.Field;

public class FullScreenVideoView extends VideoView implements MediaPlayer.OnErrorListener {


    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself as the error listener sends every playback error to onError below.
        setOnErrorListener(this);
    }

    /**
     * 获取系统音量
     */
    private static int getAudioVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void playVideo(String path) {
        setVideoPath(path);

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public final void onPrepared(MediaPlayer player) {
                player.start();
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public final void onCompletion(MediaPlayer player) {
            }
        });
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog and the
     * completion callback does not follow.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Passing 0 as the default ignores the video's aspect ratio: under EXACTLY or AT_MOST
            // the view takes the full spec size, so the picture stretches, while UNSPECIFIED
            // yields 0.
            setMeasuredDimension(VideoView.getDefaultSize(0, widthMeasureSpec), VideoView.getDefaultSize(0, heightMeasureSpec));
        } catch (Exception e) {
        }
    }

    public void setVolume(float volume) {
        try {
            Class<?> clazz = Class.forName("android.widget.VideoView");
            Field mediaPlayerField = clazz.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
            // Before a video is opened this field holds no player, and the resulting exception is
            // caught, so the volume call is silently ignored.
            MediaPlayer mp = (MediaPlayer) mediaPlayerField.get(this);
            mp.setVolume(volume, volume);
        } catch (Exception e) {

        }
    }


}
