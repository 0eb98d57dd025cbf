/*
 * Plays a video from a Uri on a TextureView surface, driving a MediaPlayer it creates itself and
 * mirroring progress into an optional SeekBar and ProgressBar. When the surface texture becomes
 * available, start() builds the player, sets the uri and prepares asynchronously. The prepared
 * callback restores any saved position and, with autoPlay, starts playback and a Handler loop that
 * updates the bars every 500 ms. The fields idle, completed and seekPosition carry state between
 * the player callbacks and start(), so an error resets the player and the next start() rebuilds it
 * from the uri. When the texture is destroyed, the player and the surface are released.
 */
package com.cynetor.ad.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public class MyVideoView extends TextureView {


    private Surface surface;

    private MediaPlayer mediaPlayer;

    /**
     * Read only in the prepared callback; when false, preparation ends paused and a later start()
     * call begins playback through its resume branch.
     */
    private boolean autoPlay;

    private Uri uri;

    /**
     * Set by the completion callback and cleared on resume; the progress loop checks it to fill
     * and hide the bars and stop rescheduling.
     */
    private boolean completed;

    private InfoListener infoListener;

    private CompletionListener completionListener;

    private ErrorListener errorListener;

    private PreparedListener preparedListener;

    private BufferingListener bufferingListener;

    private SeekBar seekBar;

    private ProgressBar progressBar;

    private ProgressBar progressLoad;

    private int videoWidth;

    private int videoHeight;

    /**
     * True while no source is loading or loaded; setDataAndPlay clears it, and an error or a
     * failed setDataSource sets it again, which makes start() rebuild the player.
     */
    private boolean idle = true;

    /**
     * Position in milliseconds saved when an error occurs; the next prepare seeks back to it
     * whenever it is positive.
     */
    private int seekPosition;

    private static final int PROGRESS_MSG = 1;

    private MediaPlayer.OnInfoListener mediaInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null)
                infoListener.onInfo(what, extra);
            // Returning false tells MediaPlayer the info event was not handled here.
            return false;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mediaBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (progressLoad != null)
                progressLoad.setProgress(percent);
            if (bufferingListener != null) {
                bufferingListener.onProgress();
            }
        }
    };

    private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPlayer.OnPreparedListener() {
        public final void onPrepared(MediaPlayer player) {
            if (preparedListener != null)
                preparedListener.onPrepared();
            // Cleared so start() resumes this prepared player instead of building a new one.
            idle = false;
            if (seekBar != null)
                seekBar.setMax(100);
            if (progressBar != null)
                progressBar.setMax(100);
            if (seekPosition > 0) {
                player.seekTo(seekPosition);
            }
            if (autoPlay) {
                player.start();
                // The first progress tick comes 500 ms after playback starts, and each tick
                // schedules the next.
                handler.sendEmptyMessageDelayed(PROGRESS_MSG, 500);
            }
        }
    };

    private MediaPlayer.OnErrorListener mediaErrorListener = new MediaPlayer.OnErrorListener() {
        public final boolean onError(MediaPlayer player, int what, int extra) {
            if (errorListener != null)
                errorListener.onError(what);
            // Polling stops before the player is reset, so no tick queries the reset player.
            handler.removeMessages(PROGRESS_MSG);
            seekPosition = player.getCurrentPosition();
            player.stop();
            // Reset returns the player to its idle state, letting initPlayer reuse it with a new
            // data source.
            player.reset();
            idle = true;
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion callback.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaPlayer.OnCompletionListener() {
        public final void onCompletion(MediaPlayer player) {
            completed = true;
            if (completionListener != null)
                completionListener.onCompletion();
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mediaSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            // Zero sizes, reported when no video track or size is known yet, leave the layout
            // untouched; otherwise onMeasure reruns with the new dimensions.
            if (videoWidth != 0 && videoHeight != 0) {
                requestLayout();
            }
        }
    };


    /**
     * The no-argument Handler binds to the thread that constructs the view, so progress updates
     * run there.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MyVideoView.PROGRESS_MSG) {
                try {
                    if (mediaPlayer != null) {
                        // Integer percent of the duration, for example 30000 ms of 120000 ms gives
                        // 25; a zero duration throws, the catch swallows it and polling stops.
                        int progress = (mediaPlayer.getCurrentPosition()) * 100
                                / mediaPlayer.getDuration();
                        // After completion, both bars are filled and hidden, and no further tick
                        // is scheduled.
                        if (completed) {
                            if (seekBar != null) {
                                seekBar.setProgress(100);
                                seekBar.setVisibility(View.GONE);
                            }
                            if (progressBar != null) {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            if (seekBar != null) {
                                seekBar.setProgress(progress);
                                seekBar.setVisibility(View.VISIBLE);
                            }
                            if (progressBar != null) {
                                progressBar.setProgress(progress);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            this.sendEmptyMessageDelayed(PROGRESS_MSG, 500);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    };


    public MyVideoView(Context context) {
        super(context);
        initSurfaceListener();
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceListener();
    }


    private void initSurfaceListener() {
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // The surface must exist before start(), because initPlayer hands it to a newly
                // created player only once.
                surface = new Surface(texture);
                start();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is released before the surface so it no longer renders into it;
                // returning true tells TextureView the texture may be freed.
                release();
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }


    /**
     * A new player gets every callback and the current surface; an existing one is only reset,
     * keeping its listeners and surface.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mediaPreparedListener);
            mediaPlayer.setOnErrorListener(mediaErrorListener);
            mediaPlayer.setOnCompletionListener(mediaCompletionListener);
            mediaPlayer.setOnInfoListener(mediaInfoListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaSizeListener);
            mediaPlayer.setOnBufferingUpdateListener(mediaBufferingListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setSurface(surface);
        } else {
            mediaPlayer.reset();
        }
    }


    public final void start() {
        try {
            // The first call builds the player and prepares the uri, so uri must be non-null; so
            // does a call after a failed prepare or an error reset. Errors are swallowed.
            if (mediaPlayer == null || idle) {
                initPlayer();
                setDataAndPlay(uri.toString());
            } else {
                // Resumes a paused or finished player and restarts the progress loop; a call while
                // already playing does nothing.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    completed = false;
                    handler.sendEmptyMessageDelayed(PROGRESS_MSG, 500);
                }
            }
        } catch (Exception e) {
        }
    }


    public final void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Removing pending ticks freezes the bars at the paused position.
                    handler.removeMessages(PROGRESS_MSG);
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
        }
    }


    public final void release() {
        try {
            if (mediaPlayer != null) {
                handler.removeMessages(PROGRESS_MSG);
                // After release the field is nulled, so the next start() builds a fresh player and
                // prepares the uri again.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (seekBar != null)
                    seekBar.setProgress(0);
                if (progressBar != null)
                    progressBar.setProgress(0);
            }
        } catch (Exception e) {
        }
    }


    public final boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }


    public ProgressBar getProgressLoad() {
        return progressLoad;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }


    public Uri getURI() {
        return uri;
    }


    /**
     * Fits the video's aspect ratio into the measure specs once its size is known; before that,
     * getDefaultSize uses zero defaults.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
            int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                width = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                height = View.MeasureSpec.getSize(heightMeasureSpec);
                int widthFactor;
                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    widthFactor = this.videoWidth;
                    int heightFactor = this.videoHeight;
                    // Example: both specs EXACTLY at 1080x1920 with a 1280x720 video gives
                    // 1280*1920 > 1080*720, so height becomes 1080*720/1280 = 607 and the view is
                    // 1080x607.
                    if (widthFactor * height < width * heightFactor) {
                        width = height * widthFactor / heightFactor;
                    } else if (widthFactor * height > width * heightFactor) {
                        height = width * heightFactor / widthFactor;
                    }
                } else {
                    int scaledWidth;
                    int scaledHeight;
                    // With only the width fixed, the height follows the ratio, and an AT_MOST
                    // height is kept only if the scaled value fits.
                    if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                        scaledHeight = this.videoHeight * width / this.videoWidth;
                        if (heightSpecMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                            height = scaledHeight;
                        }
                    } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                        scaledWidth = this.videoWidth * height / this.videoHeight;
                        if (widthSpecMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                            width = scaledWidth;
                        }
                    } else {
                        // With neither side fixed, the view starts at the video's own size and
                        // shrinks proportionally to fit an AT_MOST height.
                        widthFactor = this.videoWidth;
                        int heightFactor = this.videoHeight;
                        scaledWidth = widthFactor;
                        scaledHeight = heightFactor;
                        if (heightSpecMode == View.MeasureSpec.AT_MOST) {
                            scaledWidth = widthFactor;
                            scaledHeight = heightFactor;
                            if (heightFactor > height) {
                                scaledWidth = widthFactor * height / heightFactor;
                                scaledHeight = height;
                            }
                        }

                        // If the width still exceeds an AT_MOST width, only the height is
                        // recomputed from that width, and width keeps the spec size.
                        if (widthSpecMode == View.MeasureSpec.AT_MOST && scaledWidth > width) {
                            height = heightFactor * width / widthFactor;
                        } else {
                            width = scaledWidth;
                            height = scaledHeight;
                        }
                    }
                }
            }
            setMeasuredDimension(width, height);
        } catch (Exception e) {
        }
    }


    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDataAndPlay(String path) {
        // Cleared first so a repeated start() during asynchronous preparation does not rebuild the
        // player.
        idle = false;
        try {
            mediaPlayer.setDataSource(path);
            // Prepares off the UI thread: the prepared listener runs when the source is ready, and
            // prepare errors reach the error listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Restored so the next start() retries from initPlayer, and listeners receive
            // MEDIA_ERROR_UNKNOWN as the code.
            idle = true;
            if (errorListener != null)
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }


    public void setOnBufferingUpdateListener(BufferingListener listener) {
        bufferingListener = listener;
    }


    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }


    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }


    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }


    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setProgressBar(ProgressBar progress) {
        progressBar = progress;
    }

    public void setProgressLoad(ProgressBar progress) {
        progressLoad = progress;
    }

    public void setSeekBar(SeekBar seekbar) {
        seekBar = seekbar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar bar, int progress,
                                                boolean fromUser) {

            }

            public final void onStartTrackingTouch(SeekBar bar) {
                // Stopping the loop while dragging keeps the ticks from moving the thumb under the
                // user's finger.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    handler.removeMessages(MyVideoView.PROGRESS_MSG);
                }
            }

            public final void onStopTrackingTouch(SeekBar bar) {
                // 当离开时，进行跳转
                if (mediaPlayer != null) {
                    // Converts the bar's 0 to 100 value to milliseconds, for example 40 of a 90000
                    // ms video seeks to 36000 ms.
                    int position = bar.getProgress()
                            * mediaPlayer.getDuration() / 100;
                    mediaPlayer.seekTo(position);
                    if (mediaPlayer.isPlaying()) {
                        handler.sendEmptyMessageDelayed(MyVideoView.PROGRESS_MSG, 500);
                    }
                }
            }
        });
    }


    public void setURI(Uri uri) {
        this.uri = uri;
    }


    public interface BufferingListener {

        void onProgress();

    }


    public interface CompletionListener {

        void onCompletion();

    }


    public interface ErrorListener {

        /**
         * The returned value is not read by this view.
         */
        boolean onError(int what);

    }


    public interface InfoListener {

        /**
         * The returned value is not read; the player always sees false.
         */
        boolean onInfo(int what, int extra);

    }


    public interface PreparedListener {

        void onPrepared();

    }


}
