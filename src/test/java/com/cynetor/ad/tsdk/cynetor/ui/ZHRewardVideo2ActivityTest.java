/*
 * Robolectric tests for ZHRewardVideo2Activity that borrow LISTENER, ad, intent, idle, awaitHit
 * and calls from ZHRewardVideoActivityTest, whose setUp and tearDown also run around each test
 * through a shared instance. Each test drives the screen's life cycle through an
 * ActivityController, then checks playback state, the order of the listener events in calls, and
 * the expected hits.
 */
package com.cynetor.ad.tsdk.cynetor.ui;

import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.LISTENER;
import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.ad;
import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.awaitHit;
import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.calls;
import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.idle;
import static com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivityTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cynetor.ad.R;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.vo.ui.AppWeb2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ZHRewardVideo2ActivityTest {
    /**
     * An instance used only to run the base test's setUp and tearDown; the helpers themselves come
     * in as static imports.
     */
    final ZHRewardVideoActivityTest base = new ZHRewardVideoActivityTest();

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() {
        base.tearDown();
    }

    @Test
    public void playsPastTheLoadTimeoutRewardsAndItsBrowserResultCloses() throws Exception {
        // The keep duration of 10 is what the countdown text shows after setup.
        Meta_Group ad = ad(1001, 12000);
        ad.setVideo_Keep_Duration(10);
        ZHRewardVideo2Activity.setAdRewardListener(LISTENER);
        ActivityController<ZHRewardVideo2Activity> screen = Robolectric.buildActivity(ZHRewardVideo2Activity.class, intent(ZHRewardVideo2Activity.class, ad)).setup();
        ZHRewardVideo2Activity activity = screen.get();
        // After 200 of idle time the load indicator is gone and the countdown shows the keep
        // duration.
        idle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_load).getVisibility());
        assertEquals("10", activity.timesText.getText().toString());
        activity.volumeButton.performClick();
        // The volume click is expected to lead to a hit containing type=104&.
        awaitHit("type=104&");
        screen.pause();
        assertFalse(activity.getMediaPlayer().isPlaying());
        screen.resume(); // goes on playing, with no new load timeout
        assertTrue(activity.getMediaPlayer().isPlaying());

        idle(8800); // the 8 s load timeout was stopped when the video was prepared
        // Idle time since setup is 200 + 8800 = 9000 here: the screen is still open, and only show
        // and expose have been recorded.
        assertFalse(activity.isFinishing());
        assertEquals("[show, expose]", calls.toString());
        // The idle total reaches 10200, after which reward and complete follow and the finish
        // image appears.
        idle(1200);
        assertEquals("[show, expose, reward, complete]", calls.toString());
        assertEquals(View.VISIBLE, activity.finishImage.getVisibility());
        awaitHit("type=102&");
        screen.pause().resume(); // the played video is not loaded again
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.getMediaPlayer()).getState());

        // Clicking the finish image starts AppWeb2Activity for a result; a cancelled result from
        // it records close as the last event and finishes the screen.
        activity.finishImage.performClick();
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppWeb2Activity.class.getName(), web.getComponent().getClassName());
        shadowOf(activity).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertEquals("close", calls.get(calls.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundedWhileLoadingItRewardsOnce() throws Exception {
        // Same listener, with ad(1001, 5000) and no keep duration set.
        ZHRewardVideo2Activity.setAdRewardListener(LISTENER);
        ActivityController<ZHRewardVideo2Activity> screen = Robolectric.buildActivity(ZHRewardVideo2Activity.class, intent(ZHRewardVideo2Activity.class, ad(1001, 5000))).setup();
        // Paused right after setup, so the video is prepared and starts playing while the screen
        // is in the background.
        screen.pause();
        idle(200); // prepared and playing in the background
        screen.resume();
        // After 12000 of idle time, exactly one reward is expected in the event list, even though
        // the screen was paused and resumed.
        idle(12000);
        assertEquals("[show, expose, reward, complete]", calls.toString());
    }
}
