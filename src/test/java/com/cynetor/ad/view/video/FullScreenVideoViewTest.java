/*
 * Checks that FullScreenVideoView takes the full size it is offered, marks player errors as
 * handled, and passes volume to its MediaPlayer only once it has one.
 */
package com.cynetor.ad.view.video;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoViewTest {

    @Test
    public void fillsGivenSizeAbsorbsErrorsAndSetsPlayerVolume() {
        FullScreenVideoView view = new FullScreenVideoView(RuntimeEnvironment.getApplication());
        // Given EXACTLY 720 wide and AT_MOST 1280 high, the view measures the full 720 by 1280.
        view.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(1280, AT_MOST));
        assertEquals(720, view.getMeasuredWidth());
        assertEquals(1280, view.getMeasuredHeight());
        // The error listener returns true, which marks the error as handled.
        assertTrue(shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), 1, 0));

        view.setVolume(0.5f); // no player yet: nothing happens
        MediaPlayer player = new MediaPlayer();
        // The player field is set by reflection because no video is open; setVolume then puts the
        // same level on both channels.
        ReflectionHelpers.setField(view, "mMediaPlayer", player);
        view.setVolume(0.3f);
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(0.3f, shadowOf(player).getRightVolume(), 0);
    }
}
