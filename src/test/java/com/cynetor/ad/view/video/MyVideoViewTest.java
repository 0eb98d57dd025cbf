/*
 * Exercises MyVideoView as a TextureView player. When the surface becomes available, the view
 * opens its URI in a MediaPlayer prepared off the UI thread, and the prepared event arrives
 * through the main looper. With auto-play on, the video then starts and drives the attached seek,
 * progress and load bars. The first test follows one 10000 ms video through buffering, a seek
 * drag, an error and a lost surface, checking that playback picks up at the saved position and
 * that each listener fires in order. The second checks that a source which cannot be opened
 * reaches the error listener.
 */
package com.cynetor.ad.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyVideoViewTest {

    @Test
    public void playsOnSurfaceDrivesBarsAndResumesFromAnError() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://localhost/ad.mp4";
        // The video lasts 10000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MyVideoView view = new MyVideoView(context);
        SeekBar seek = new SeekBar(context);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        ProgressBar load = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        List<String> calls = new ArrayList<>();
        view.setOnPreparedListener(() -> calls.add("prepared"));
        view.setOnInfoListener((what, extra) -> calls.add("info " + what));
        view.setOnBufferingUpdateListener(() -> calls.add("buffering"));
        view.setOnErrorListener(what -> calls.add("error " + what));
        view.setOnCompletionListener(() -> calls.add("completed"));
        view.setURI(Uri.parse(url));
        view.setAutoPlay(true);
        view.setSeekBar(seek);
        view.setProgressBar(progress);
        view.setProgressLoad(load);

        TextureView.SurfaceTextureListener surface = view.getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.onSurfaceTextureAvailable(texture, 320, 180);
        MediaPlayer player = view.getPlayer();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState()); // off the UI thread
        ShadowLooper.idleMainLooper(); // the prepared event comes through the looper
        assertTrue(view.isPlaying());
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        // Both bars show percent of the duration: 2500 of 10000 ms is 25.
        assertEquals(25, seek.getProgress());
        assertEquals(25, progress.getProgress());

        shadowOf(player).invokeInfoListener(701, 0);
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player, 40);
        assertEquals(40, load.getProgress());

        seek.setProgress(60); // a drag to 60 % seeks to 6000 ms
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(seek, "mOnSeekBarChangeListener");
        drag.onStartTrackingTouch(seek);
        drag.onStopTrackingTouch(seek);
        // Paused right after the seek, so 1000 ms of looper time leaves the position at 6000 ms
        // and the seek bar at 60.
        view.pause();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(6000, player.getCurrentPosition());
        assertEquals(60, seek.getProgress());

        shadowOf(player).invokeErrorListener(1, 0);
        view.start(); // prepares again and plays on from the error
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPlaying());
        assertEquals(6000, player.getCurrentPosition());
        // Destroying the surface releases the player and resets the seek bar but keeps the
        // position, since the new surface resumes at 6000 ms.
        surface.onSurfaceTextureDestroyed(texture);
        assertNull(view.getPlayer());
        assertEquals(0, seek.getProgress());
        surface.onSurfaceTextureAvailable(texture, 320, 180);
        ShadowLooper.idleMainLooper();
        assertEquals(6000, view.getPlayer().getCurrentPosition());
        // The remaining 4000 ms plays to the end within 4500 ms, filling the seek bar and hiding
        // the progress bar.
        ShadowLooper.idleMainLooper(4500, MILLISECONDS);
        assertEquals(100, seek.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        // Prepared fires three times: on the first open, on the restart after the error and on the
        // new surface.
        assertEquals(Arrays.asList("prepared", "info 701", "buffering", "error 1", "prepared", "prepared", "completed"), calls);
    }

    @Test
    public void aSourceThatCannotBeOpenedIsReportedToTheErrorListener() {
        MyVideoView view = new MyVideoView(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        view.setOnErrorListener(what -> calls.add("error " + what));
        view.setURI(Uri.parse("http://localhost/unknown.mp4"));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // No MediaInfo is registered for this URL, so opening it fails and the view reports
        // MEDIA_ERROR_UNKNOWN once.
        assertEquals(Arrays.asList("error " + MediaPlayer.MEDIA_ERROR_UNKNOWN), calls);
    }
}
