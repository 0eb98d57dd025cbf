/*
 * Robolectric tests that run the Sigmob splash, full-screen video and rewarded video wrappers
 * through one IVideoAdListener. The listener turns each callback into a string in events, and each
 * test compares that list with the exact sequence it expects. The helpers build each wrapper and
 * call onInit before the test calls load or show. Between steps the main looper is drained, either
 * fully (runAll) or only up to the current clock, so callbacks posted by the SDK arrive before the
 * assertions.
 */
package com.pelnefen.game.ad.sigmob;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.mgc.leto.game.base.be.IVideoAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.be.bean.LetoAdInfo;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.valvonor.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SigmobAdTest {
    /**
     * Each entry is added in callback order. The list lives for one test, so a test that checks a
     * second case clears it first.
     */
    private final List<String> events = new ArrayList<>();
    private final IVideoAdListener listener = new IVideoAdListener() {
        public void onAdLoaded(LetoAdInfo info, int count) { events.add("loaded"); }
        public void onFailed(LetoAdInfo info, String message) { events.add("failed " + message); }
        public void onPresent(LetoAdInfo info) { events.add("present"); }
        public void onClick(LetoAdInfo info) { events.add("click"); }
        // Dismiss and complete entries carry isVideoPlayEnd, so the expected lists can tell a full
        // play (end=true) from an early close (end=false).
        public void onDismissed(LetoAdInfo info) { events.add("dismissed end=" + info.isVideoPlayEnd()); }
        public void onVideoStart(LetoAdInfo info) { events.add("start"); }
        public void onVideoComplete(LetoAdInfo info) { events.add("complete end=" + info.isVideoPlayEnd()); }
        public void onStimulateSuccess(LetoAdInfo info) { events.add("reward"); }
    };
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    /**
     * Runs delayed tasks as well as due ones, so any pending timer also fires, whatever its delay.
     */
    private static void runAll() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private SigmobFullVideoAD fullVideo(String posId, int timeout) {
        SigmobFullVideoAD ad = new SigmobFullVideoAD(activity, container, new AdConfig("a", "t", posId), timeout, listener);
        ad.onInit();
        return ad;
    }

    private SigmobVideoAD video(String posId) {
        SigmobVideoAD ad = new SigmobVideoAD(activity, container, new AdConfig("a", "t", posId), 5, listener);
        ad.onInit();
        return ad;
    }

    @Test
    public void managerStartsSdkWithConfigIds() {
        // The first two AdConfig values reach the shared SDK options as app id and app key.
        new SigmobADManager(activity, new AdConfig("app-1", "token-1", "p")).onInit();
        WindAdOptions options = WindAds.sharedAds().getOptions();
        assertEquals("app-1", options.getAppId());
        assertEquals("token-1", options.getAppKey());
    }

    @Test
    public void splashShowsInContainerAndCloseDismisses() {
        SigmobSplashAD ad = new SigmobSplashAD(activity, container, new AdConfig("a", "t", "splash-1"), 5, listener);
        ad.onInit();
        ad.load();
        // The splash request takes its app title from the app_name string resource.
        assertEquals(activity.getString(R.string.app_name), ad.splashAdRequest.getAppTitle());
        ad.show();
        // Runs only the tasks due now without moving the clock, so the splash view is attached but
        // timed callbacks stay pending.
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());
        // The close control is found by its "close" tag. Closing before playback ends gives one
        // dismiss with end=false.
        container.findViewWithTag("close").performClick();
        assertEquals(Arrays.asList("dismissed end=false"), events);

        events.clear();
        // With an application context instead of an activity, show reports a failure instead of
        // presenting.
        SigmobSplashAD noActivity = new SigmobSplashAD(activity.getApplicationContext(), container,
                new AdConfig("a", "t", "splash-1"), 5, listener);
        noActivity.onInit();
        noActivity.load();
        noActivity.show();
        assertEquals(Arrays.asList("failed context is need activity"), events);
    }

    @Test
    public void fullVideoLoadsThenPlaysToDismiss() {
        SigmobFullVideoAD ad = fullVideo("full-1", 5);
        ad.load();
        // This first show comes before the looper delivers the load result, so it fails with "ad
        // is not ready". The second show, after runAll, plays through.
        ad.show();
        runAll();
        ad.show();
        runAll();
        assertEquals(Arrays.asList("failed ad is not ready", "loaded", "present", "start",
                "complete end=true", "dismissed end=true"), events);
    }

    @Test
    public void fullVideoLoadErrorOnceAndTimeout() {
        // An empty placement id fails at load. The list holds a single entry even after all
        // delayed tasks run, so no later timeout failure is added.
        fullVideo("", 5).load();
        runAll();
        assertEquals(Arrays.asList("failed placement id is empty"), events);

        events.clear();
        fullVideo("full-2", 1).load();
        // Moving the clock exactly the 1-second timeout fires the timeout before any load result
        // arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("failed load time out"), events);
    }

    @Test
    public void rewardedCompletedViewEndsBeforeDismiss() {
        SigmobVideoAD ad = video("reward-1");
        ad.load();
        runAll();
        ad.show();
        runAll();
        // No "reward" entry is expected: on a completed view, complete (end=true) comes before
        // dismiss (end=true).
        assertEquals(Arrays.asList("loaded", "present", "start", "complete end=true", "dismissed end=true"), events);
    }

    @Test
    public void rewardedEarlyCloseAndLoadException() {
        SigmobVideoAD ad = video("reward-2");
        ad.load();
        runAll();
        ad.show();
        // Only due tasks run, so playback has started but not finished. Closing the shared
        // instance here gives dismiss with end=false and no complete.
        ShadowLooper.idleMainLooper();
        WindRewardedVideoAd.sharedInstance().close();
        runAll();
        assertEquals(Arrays.asList("loaded", "present", "start", "dismissed end=false"), events);

        events.clear();
        // No looper run between load and the assertion, so a null placement id fails synchronously
        // inside load.
        video(null).load();
        assertEquals(Arrays.asList("failed load exception request is null"), events);
    }
}
