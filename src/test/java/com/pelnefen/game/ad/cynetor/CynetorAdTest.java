/*
 * Tests the Cynetor adapters for the game host's BaseAd API: banner, splash, feed and reward video
 * classes built from an AdConfig whose last string is the position id, reporting through the
 * host's listener interfaces. setUp starts a LocalServer, points AdManager at it and initializes
 * CynetorADManager with app id app7, which later requests carry. Each test loads an ad and waits
 * with waitFor for listener events and server hits. It finds rendered widgets by their exact text
 * with the recursive text helper.
 */
package com.pelnefen.game.ad.cynetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.tsdk.cynetor.ui.ZHRewardVideoActivity;
import com.cynetor.ad.vo.ui.AppWebActivity;
import com.mgc.leto.game.base.be.BaseAd;
import com.mgc.leto.game.base.be.IAdListener;
import com.mgc.leto.game.base.be.IVideoAdListener;
import com.mgc.leto.game.base.be.bean.AdConfig;
import com.mgc.leto.game.base.be.bean.LetoAdInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CynetorAdTest {
    private LocalServer server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Copy-on-write because callbacks may add while the test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Failures are logged as failed: followed by the message, which the fault test matches
     * exactly.
     */
    private final IAdListener listener = new IAdListener() {
        public void onAdLoaded(LetoAdInfo info, int count) { events.add("loaded"); }
        public void onFailed(LetoAdInfo info, String message) { events.add("failed:" + message); }
        public void onPresent(LetoAdInfo info) { events.add("present"); }
        public void onClick(LetoAdInfo info) { events.add("click"); }
        public void onDismissed(LetoAdInfo info) { events.add("dismissed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        AdManager.setServerUrl(server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        new CynetorADManager(activity, new AdConfig("app7", "token", "")).onInit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms, idling the main looper between checks; a failure prints both
        // the events and the server hits.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events + " " + server.hits, condition.getAsBoolean());
    }

    private boolean hit(String part) {
        // True if any request the server saw contains part anywhere in it.
        return server.hits.stream().anyMatch(h -> h.contains(part));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text, or null
     * if none does; contentEquals compares a styled CharSequence by its characters.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void managerInitKeepsAppContextAndIdForRequests() throws Exception {
        // The manager keeps the application context even when given the activity.
        assertEquals(activity.getApplication(), AdManager.getAdContext(activity));
        assertEquals("Ad 1001", AdManager.requestAd(1001).getAd_Title());
        // The app id from the manager's config goes into the ad request along with the position.
        assertTrue(hit("app_id=app7&pos_id=1001"));
    }

    @Test
    public void bannerRendersReportsAndOpensClickUrl() throws Exception {
        CynetorBannerAD banner = new CynetorBannerAD(activity, container, new AdConfig("app7", "token", "1001"), 5, listener);
        banner.onInit();
        banner.load();
        waitFor(() -> events.contains("present"));
        // Loaded comes first, before present.
        assertEquals("loaded", events.get(0));
        assertTrue(text(container, "Ad 1001") != null);
        container.getChildAt(0).performClick();
        // A banner click opens the landing page in AppWebActivity with a plain startActivity.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/ad/landing?pos=1001"));
        // The click, the type 1 event, the win report and the image fetch all reach the server.
        waitFor(() -> hit("/track/click?pos=1001") && hit("/track/event?type=1&pos=1001") && hit("/track/win?pos=1001") && hit("/ad/img.png"));
        // The close button is found by its text; closing adds dismissed, which ends the exact
        // event list, and removes the banner from the container.
        text(container, "\u00d7").performClick();
        assertEquals(List.of("loaded", "present", "click", "dismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    private static void start(BaseAd ad) {
        // Init before load, the order every test here follows.
        ad.onInit();
        ad.load();
    }

    @Test
    public void bannerAndSplashFaults() throws Exception {
        start(new CynetorBannerAD(activity, container, new AdConfig("app7", "token", "9999"), 5, listener));
        // For position 9999 the server has no ad, which is reported as failed:noAd.
        waitFor(() -> events.contains("failed:noAd"));
        start(new CynetorBannerAD(activity.getApplication(), container, new AdConfig("app7", "token", "1001"), 5, listener));
        // An application context is rejected as the ad starts, so this failure needs no wait.
        assertTrue(events.contains("failed:context need activity"));
        start(new CynetorSplashAD(activity, container, new AdConfig("app7", "token", "500"), 5, listener));
        // Position 500 makes the server answer with HTTP 500; the splash reports it and adds
        // nothing to the container.
        waitFor(() -> events.contains("failed:http 500"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void feedRendersIntoHostAndDeeplinkClickOpensAppOrFallsBack() throws Exception {
        CynetorFeedAD feed = new CynetorFeedAD(activity, container, new AdConfig("app7", "token", "1006"), 5, listener);
        feed.onInit();
        feed.load();
        waitFor(() -> events.contains("loaded"));
        View host = feed.getNativeView();
        // Once loaded, the feed's native view already holds the rendered ad before show.
        assertTrue(text(host, "Ad 1006") != null);
        feed.show();
        feed.show(); // shown again, e.g. after a reload: the host is moved, not added twice
        assertEquals(1, container.getChildCount());
        assertEquals(host, container.getChildAt(0));
        waitFor(() -> events.contains("present"));
        // no visibility pre-check (Android 11+ hides other apps): the link is started
        ((ViewGroup) host).getChildAt(0).performClick();
        assertEquals("cynetortest://open?pos=1006", shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the deeplink reports types 10000 and 10001 and the click, but not the fallback
        // type 10002.
        waitFor(() -> hit("type=10000&pos=1006") && hit("type=10001&pos=1006") && hit("/track/click?pos=1006"));
        assertTrue(!hit("type=10002"));
        shadowOf(activity.getApplication()).checkActivities(true); // no app takes the link
        ((ViewGroup) host).getChildAt(0).performClick();
        // When the link cannot be opened, the click falls back to the landing page in the browser
        // and reports type 10002.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/ad/landing?pos=1006"));
        waitFor(() -> hit("type=10002&pos=1006"));
    }

    @Test
    public void splashShowsCountsDownAndSkips() throws Exception {
        CynetorSplashAD splash = new CynetorSplashAD(activity, container, new AdConfig("app7", "token", "1001"), 5, listener);
        splash.onInit();
        splash.load();
        // The splash reports present once loaded, before show is called.
        waitFor(() -> events.contains("present"));
        splash.show();
        assertEquals(1, container.getChildCount());
        assertTrue(text(container, "Ad 1001") != null);
        // After 2 seconds of main looper time, the skip label shows a count of 3; clicking it
        // dismisses the splash.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        text(container, "\u8df3\u8fc7 3").performClick();
        // A splash logs no loaded event, only present and dismissed, and leaves the container
        // empty.
        assertEquals(List.of("present", "dismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void videoLoadsThenShowsTheAdInTheRewardScreen() throws Exception {
        IVideoAdListener videoListener = new IVideoAdListener() {
            public void onAdLoaded(LetoAdInfo info, int count) { events.add("loaded"); }
            public void onFailed(LetoAdInfo info, String message) { events.add("failed:" + message); }
            public void onPresent(LetoAdInfo info) { }
            public void onClick(LetoAdInfo info) { }
            public void onDismissed(LetoAdInfo info) { }
            public void onVideoStart(LetoAdInfo info) { }
            public void onVideoComplete(LetoAdInfo info) { }
            public void onStimulateSuccess(LetoAdInfo info) { }
        };
        // No container is given, since the video plays in its own screen.
        CynetorVideoAD video = new CynetorVideoAD(activity, null, new AdConfig("app7", "token", "1002"), 5, videoListener);
        video.onInit();
        video.load();
        waitFor(() -> events.contains("loaded"));
        video.show();
        // show starts ZHRewardVideoActivity with the loaded ad as the serializable adData extra.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZHRewardVideoActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Ad 1002", ((Meta_Group) screen.getSerializableExtra("adData")).getAd_Title());
        // Starting the screen fires no further listener callbacks beyond loaded.
        assertEquals(List.of("loaded"), events);
    }
}
