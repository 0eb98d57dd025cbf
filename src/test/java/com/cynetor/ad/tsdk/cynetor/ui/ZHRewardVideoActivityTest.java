/*
 * Robolectric tests drive the reward video screen against a LocalServer that serves ads, media and
 * tracking URLs, and log every listener callback as a string in the shared calls list. Each test
 * gets an ad from AdManager.requestAd and registers its video with ShadowMediaPlayer so the player
 * can prepare it. It then starts the screen with an intent carrying the ad and moves the main
 * looper forward by set milliseconds through loading, countdown, reward and end card. Tracking
 * reports reach the server asynchronously, so awaitHit polls server.hits while running posted
 * looper work. setUp must run before any request, because it points AdManager at a newly started
 * server.
 */
package com.cynetor.ad.tsdk.cynetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import com.cynetor.ad.R;
import com.cynetor.ad.listener.AdRewardVideoListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.service.APPDownloadService;
import com.cynetor.ad.vo.ui.AppWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ZHRewardVideoActivityTest {
    /**
     * Static because the static helpers ad and awaitHit read it; a new server is made in every
     * setUp and stopped in tearDown.
     */
    static LocalServer server;
    /**
     * Static and shared across tests, so setUp clears it; a copy-on-write list lets callbacks add
     * from other threads while the test iterates it or prints it.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    Application app;

    /** Listener that records every callback by name. */
    static final AdRewardVideoListener LISTENER = new AdRewardVideoListener() {
        public void onAdClick(int type) { calls.add("click " + type); }
        public void onAdClose() { calls.add("close"); }
        public void onAdExpose() { calls.add("expose"); }
        public void onAdLoad() { calls.add("load"); }
        public void onAdShow() { calls.add("show"); }
        // Error entries put the code before the message, the form that the load-timeout test
        // matches.
        public void onError(String msg, int code) { calls.add("error " + code + " " + msg); }
        public void onNoAd() { calls.add("noAd"); }
        public void onReward() { calls.add("reward"); }
        public void onVideoCached() { calls.add("cached"); }
        public void onVideoComplete() { calls.add("complete"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // start() returns the server's base URL, so every request AdManager makes from here on
        // goes to this test's server.
        AdManager.setServerUrl(server.start());
        app = RuntimeEnvironment.getApplication();
        AdManager.InitAdManager(app, "app");
        // Cleared last, so entries left by an earlier test or by the init above do not count.
        calls.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad of a position id from the stand-in server, its video known to the media player. */
    static Meta_Group ad(int pos, int videoMs) throws Exception {
        Meta_Group ad = AdManager.requestAd(pos);
        // MediaInfo takes the duration and then a preparation delay of 200 ms, which is why tests
        // idle 200 ms before the loading spinner hides.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getVideo_Url()), new ShadowMediaPlayer.MediaInfo(videoMs, 200));
        return ad;
    }

    static Intent intent(Class<?> screen, Meta_Group ad) {
        // The ad travels as the adData extra, which other tests read back with
        // getSerializableExtra, and isPortrait is always true here.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("adData", ad).putExtra("isPortrait", true);
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due within that
        // span.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits (running posted work) until the stand-in server saw a request containing part. */
    static void awaitHit(String part) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep, about 2 s, then the test fails with every hit
        // listed; the check comes before the first sleep, so a hit already present returns at
        // once.
        for (int i = 0; i < 100; i++) {
            for (String hit : server.hits) {
                if (hit.contains(part)) {
                    return;
                }
            }
            Thread.sleep(20);
            // Idling between sleeps lets posted work run that sends further reports.
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no hit " + part + " in " + server.hits);
    }

    /** Starts the screen on the ad and plays it to the end card. */
    ZHRewardVideoActivity playToEnd(Meta_Group ad) {
        ZHRewardVideoActivity.setAdListener(LISTENER);
        ZHRewardVideoActivity activity = Robolectric.buildActivity(ZHRewardVideoActivity.class, intent(ZHRewardVideoActivity.class, ad)).setup().get();
        // For a 5000 ms video, 6000 ms covers the 200 ms preparation and the whole playback, so
        // the reward must have fired.
        idle(6000);
        assertTrue(calls.toString(), calls.contains("reward"));
        return activity;
    }

    @Test
    public void playsCountsDownRewardsMutesAndCloses() throws Exception {
        ZHRewardVideoActivity.setAdListener(LISTENER);
        ActivityController<ZHRewardVideoActivity> screen = Robolectric.buildActivity(ZHRewardVideoActivity.class, intent(ZHRewardVideoActivity.class, ad(1001, 5000))).setup();
        ZHRewardVideoActivity activity = screen.get();
        View loading = activity.findViewById(R.id.pb_load);
        // Still before the 200 ms preparation delay, so the spinner shows.
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(200);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(activity.videoView.getPlayer().isPlaying());
        // The countdown shows whole seconds left: 5000 ms of video reads 5, and 2000 ms later it
        // reads 3.
        assertEquals("5", activity.timesText.getText().toString());
        idle(2000);
        assertEquals("3", activity.timesText.getText().toString());
        screen.pause();
        assertFalse(activity.videoView.getPlayer().isPlaying());
        screen.resume(); // goes on playing, with no new load timeout
        assertTrue(activity.videoView.getPlayer().isPlaying());

        activity.volumeButton.performClick();
        // Muting sets the player volume to 0, and unmuting restores 0.5, not 1, so 0.5 is the
        // screen's unmuted level.
        assertEquals(0f, shadowOf(activity.videoView.getPlayer()).getLeftVolume(), 0f);
        // The mute click is reported as type=104 and the unmute click as type=105.
        awaitHit("type=104&");
        activity.volumeButton.performClick();
        assertEquals(0.5f, shadowOf(activity.videoView.getPlayer()).getLeftVolume(), 0f);
        awaitHit("type=105&");
        // At about 2.2 s in, no reward has been given yet.
        assertFalse(calls.contains("reward"));

        // Another 3000 ms brings playback to 5000 ms, so the video completes and the callbacks
        // arrive once each in this exact order.
        idle(3000);
        assertEquals("[show, expose, reward, complete]", calls.toString());
        assertEquals(View.GONE, activity.timesText.getVisibility());
        assertEquals(View.VISIBLE, activity.finishImage.getVisibility());
        // Each awaitHit searches all hits, so these reports may arrive in any order.
        for (String part : new String[]{"/track/win", "type=108&", "type=100&", "type=1&", "type=102&"}) {
            awaitHit(part);
        }
        idle(5000);
        screen.pause().resume(); // e.g. back from the click page: the played video is not loaded again
        // The player stays completed instead of being prepared again, and the unchanged call list
        // shows no second reward or show.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(activity.videoView.getPlayer()).getState());
        assertEquals("[show, expose, reward, complete]", calls.toString());
        // On the end card the volume button closes the screen: close is the last callback and the
        // activity finishes.
        activity.volumeButton.performClick();
        assertEquals("close", calls.get(calls.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundedWhileLoadingItRewardsAndReportsOnce() throws Exception {
        ZHRewardVideoActivity.setAdListener(LISTENER);
        ActivityController<ZHRewardVideoActivity> screen = Robolectric.buildActivity(ZHRewardVideoActivity.class, intent(ZHRewardVideoActivity.class, ad(1001, 5000))).setup();
        // Paused straight after setup, before the 200 ms preparation is over.
        screen.pause();
        idle(200); // prepared and playing in the background
        screen.resume();
        // 12000 ms runs well past both the 5000 ms video and the load timeout, yet each callback
        // arrives only once.
        idle(12000);
        assertEquals("[show, expose, reward, complete]", calls.toString());
        awaitHit("/track/win");
        // The short wait gives a late duplicate report time to arrive before the test counts
        // exactly one win hit.
        Thread.sleep(300);
        assertEquals(1, server.hits.stream().filter(hit -> hit.contains("/track/win")).count());
    }

    @Test
    public void closesWhenTheVideoDoesNotLoadIn8Seconds() throws Exception {
        Meta_Group ad = AdManager.requestAd(1001);
        // A 20000 ms preparation delay keeps the video from ever preparing within the screen's
        // load timeout.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getVideo_Url()), new ShadowMediaPlayer.MediaInfo(5000, 20000));
        ZHRewardVideoActivity.setAdListener(LISTENER);
        Activity activity = Robolectric.buildActivity(ZHRewardVideoActivity.class, intent(ZHRewardVideoActivity.class, ad)).setup().get();
        idle(7000);
        // At 7000 ms the screen is still open; by 8500 ms it has reported the timeout error and is
        // finishing, so the timeout falls between the two.
        assertFalse(calls.toString(), activity.isFinishing());
        idle(1500);
        assertTrue(calls.contains("error 29964 video load timeout!"));
        assertTrue(activity.isFinishing());
    }

    /** Plays the download ad to its end card, clicks it and runs the service the click started. */
    ZHRewardVideoActivity clickDownload(Meta_Group ad, String done) throws Exception {
        // Only active, failed and finished are logged, each with the app name that the final
        // assertion checks.
        ZHRewardVideoActivity.setAppDownloadListener(new AppDownloadListener() {
            public void onDownloadActive(String name) { calls.add("active " + name); }
            public void onDownloadFailed(String name) { calls.add("failed " + name); }
            public void onDownloadFinished(String name) { calls.add("finished " + name); }
            public void onDownloadPaused(String name) { }
            public void onInstalled(String name, String pkg) { }
            public void onAppOpened() { }
            public void onProgress(float progress) { }
        });
        // the installer's FileProvider caches its roots statically, here from another test's files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric does not run services by itself, so the download service is created here and
        // its binder registered, and the screen's bindService then connects to this instance.
        ServiceController<APPDownloadService> service = Robolectric.buildService(APPDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APPDownloadService.class), service.get().onBind(null));
        ZHRewardVideoActivity activity = playToEnd(ad);
        // Clicking the end card starts the download service; the intent it started is then
        // delivered to onStartCommand with start id 1.
        activity.finishImage.performClick();
        ShadowLooper.idleMainLooper();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Polls for up to about 2 s until the expected end entry appears.
        for (int i = 0; i < 100 && !calls.contains(done); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(calls.toString(), calls.contains("active com.example.adapp1002") && calls.contains(done));
        return activity;
    }

    @Test
    public void downloadClickDownloadsShowsProgressAndInstalls() throws Exception {
        ZHRewardVideoActivity.setAppInstallListener(pkg -> calls.add("installed " + pkg));
        ZHRewardVideoActivity activity = clickDownload(ad(1002, 5000), "finished com.example.adapp1002");
        // A performClick has no touch point, so the click report carries x=0 and y=0.
        awaitHit("/track/click?pos=1002&x=0&y=0&w=");
        ProgressBar bar = activity.findViewById(R.id.pb_video_bottom);
        // After the download ends, the detail text shows the install label and the bottom bar is
        // full and visible.
        assertEquals("立即安装", activity.detailText.getText().toString());
        assertEquals(100, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        awaitHit("type=1000&");
        // The saved apk has the 4096 bytes the server sent.
        assertEquals(4096, new File(APPDownloadService.getApkPath()).length());

        // The finished download starts the system installer with the apk shared as a content URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // shared through the FileProvider
        // A PACKAGE_ADDED broadcast for the downloaded package reaches the install listener.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adapp1002")));
        ShadowLooper.idleMainLooper();
        assertTrue(calls.toString(), calls.contains("installed com.example.adapp1002"));

        // the service is kept: a second click installs the downloaded apk again
        activity.finishImage.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void failedDownloadShowsNoProgressAndInstallsNothing() throws Exception {
        Meta_Group ad = ad(1002, 5000);
        // The server has no file at this path, so the download fails.
        ad.setClick_Url(server.baseUrl() + "/missing.apk");
        ZHRewardVideoActivity activity = clickDownload(ad, "failed com.example.adapp1002");
        // A failed download leaves the bar hidden and the install label unset, and no installer is
        // started.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_video_bottom).getVisibility());
        assertFalse("立即安装".contentEquals(activity.detailText.getText()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void browserClickOpensTheInAppBrowserAndItsResultCloses() throws Exception {
        ZHRewardVideoActivity activity = playToEnd(ad(1001, 5000));
        activity.finishImage.performClick();
        // The landing page opens in the in-app browser, started for a result.
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/ad/landing?pos=1001", web.getStringExtra("url"));
        // Any result from the browser, here a cancel, closes the reward screen.
        shadowOf(activity).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertTrue(calls.contains("close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deeplinkClickOpensTheAppOrFallsBackToTheClickUrl() throws Exception {
        // With activity checking on, starting an intent no app handles fails, which forces the
        // fallback path.
        shadowOf(app).checkActivities(true);
        ZHRewardVideoActivity activity = playToEnd(ad(1006, 5000));
        activity.finishImage.performClick();
        // No app takes the deeplink yet, so the click is reported as type=10002 and the landing
        // page opens in the browser.
        awaitHit("type=10002&");
        assertEquals(AppWebActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("cynetortest://open?pos=1006"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.example.deeplink";
        handler.activityInfo.name = "Open";
        // Registering a handler for the exact deeplink intent makes the second click open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(deeplink, handler);
        activity.finishImage.performClick();
        awaitHit("type=10001&");
        assertEquals("cynetortest://open?pos=1006", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        // The deeplink is the only activity started, so no browser opens alongside it.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void clickUrlAdResolvesTheClickIdIntoTrackingsThenDownloads() throws Exception {
        ZHRewardVideoActivity activity = playToEnd(ad(1099, 5000));
        activity.finishImage.performClick();
        Meta_Group data = ZHRewardVideoActivity.getAdData(activity);
        // The click resolves a click id from the server and puts it into the ad's first tracking
        // URL, then starts the download with the resolved apk URL.
        assertTrue(data.getAd_Trackings().get(0).getTrackingUrls().get(0).endsWith("click_id=click-1099"));
        assertEquals(server.baseUrl() + "/ad/app.apk", shadowOf(app).getNextStartedService().getStringExtra("download_url"));
    }

    @Test
    public void clickUrlThatCannotBeResolvedStartsNoDownload() throws Exception {
        Meta_Group ad = ad(1099, 5000);
        ad.setClick_Url(server.baseUrl() + "/missing");
        ZHRewardVideoActivity activity = playToEnd(ad);
        activity.finishImage.performClick();
        // If the click URL cannot be resolved, the placeholder stays in the tracking URL, no
        // download starts and no error callback fires.
        assertTrue(ZHRewardVideoActivity.getAdData(activity).getAd_Trackings().get(0).getTrackingUrls().get(0).endsWith("click_id=__CLICK_ID__"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(calls.toString(), calls.toString().contains("error"));
    }
}
