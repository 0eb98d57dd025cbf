/*
 * Robolectric tests for the coin float view: a draggable icon whose ring fills with played time,
 * opens a reward dialog when full and pays coins when that dialog closes. setUp sets the static
 * MGCSharedModel and RewardVideoManager values the view reads. It also sets the static AppConfig
 * that GameActivity hands out, then builds that activity. Time passes by advancing the main looper
 * clock. Touches mark user activity, because the ring stops 10 s after the last touch.
 * stopMessages maps the view's boolean stopReasons to their messages, and tearDown restores the
 * default time zone changed in setUp.
 */
package com.vallavan.lib.leto.mgc.coin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mgc.leto.game.base.config.AppConfig;
import com.mgc.leto.game.base.event.DataRefreshEvent;
import com.mgc.leto.game.base.interfaces.ILetoContainer;
import com.mgc.leto.game.base.mgc.RewardVideoManager;
import com.mgc.leto.game.base.mgc.bean.BenefitSettings;
import com.mgc.leto.game.base.mgc.bean.CoinPolicy;
import com.mgc.leto.game.base.mgc.dialog.SuperCoinDialog;
import com.mgc.leto.game.base.mgc.model.MGCSharedModel;
import com.mgc.leto.game.base.mgc.util.MGCApiUtil;
import com.mgc.leto.game.base.utils.GameUtil;
import com.mgc.leto.game.base.utils.LetoFileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// The view's own System.currentTimeMillis() follows Robolectric's clock only when instrumented.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vallavan.lib.leto")
public class RedpacketCoinFloatViewTest {
    /**
     * Hosts the view as an ILetoContainer so it can read an AppConfig. The config is static, so a
     * test must set it before the activity or view is built.
     */
    public static class GameActivity extends Activity implements ILetoContainer {
        static AppConfig config;

        @Override
        public AppConfig getAppConfig() {
            return config;
        }
    }

    TimeZone defaultZone;
    Activity activity;
    RedpacketCoinFloatView view;
    /**
     * Counts DataRefreshEvent posts, but only while this test object is registered on the default
     * EventBus.
     */
    int refreshEvents;

    @Subscribe
    public void onRefresh(DataRefreshEvent e) {
        refreshEvents++;
    }

    @Before
    public void setUp() {
        // The view takes the day from Calendar (the real clock) and its times from the looper
        // clock: start the looper clock at the real now, in a zone where now is noon, so neither
        // clock crosses a day during the run whatever its hour.
        long now = Calendar.getInstance().getTimeInMillis();
        // Example: if now % day is 3 h, the offset is 12 h − 3 h = 9 h, so local time is 12:00.
        // The offset always lies in (−12 h, 12 h], and a day in milliseconds (86,400,000) fits the
        // int cast.
        long day = TimeUnit.DAYS.toMillis(1);
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (day / 2 - now % day), "noon"));
        SystemClock.setCurrentTimeMillis(now);
        // Every switch the view checks is on, except the H5 coin switch, which the H5 config case
        // relies on being off.
        MGCSharedModel.initOK = MGCSharedModel.coinConfigInited = MGCSharedModel.coinEnabled = true;
        MGCSharedModel.showCoinFloat = MGCSharedModel.userShowCoinFloat = MGCSharedModel.local_timer_logout_show = true;
        MGCSharedModel.coinEnabledH5 = false;
        // These give a 30 s ring, at most 5 rounds and a multiple of 2. A full ring reads 1000, so
        // each second of play adds about 33.
        MGCSharedModel.todayCoinFloatReceivableCoin = 100;
        MGCSharedModel.local_timer_max_num = 5;
        MGCSharedModel.local_timer_time = 30000;
        MGCSharedModel.local_timer_coins_max_multiple = 2;
        MGCSharedModel.benefitSettings = null;
        MGCSharedModel.todayCoin = MGCSharedModel.myCoin = 0;
        // Each collected reward pays rewardedVideoCoinNumber, the 20 coins asserted in the click
        // test.
        RewardVideoManager.leftVideoNumber = 3;
        RewardVideoManager.rewardedVideoCoinNumber = 20;
        MGCApiUtil.userCoinError = null;
        GameActivity.config = new AppConfig("game1", 0, false);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * idle(0) runs the view's posted setup tasks without moving the clock.
     */
    void create() {
        view = (RedpacketCoinFloatView) RedpacketCoinFloatView.createView(activity);
        idle(0);
    }

    /**
     * Resume, launch and a first touch together start the timer. The touch also starts the 10 s
     * inactivity window.
     */
    void start() {
        create();
        view.onResume();
        view.onLaunched();
        view.onTouch();
    }

    void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Plays for ms, touching the game every 5 s. */
    void play(long ms) {
        // For 31000 ms this makes seven passes: six idles of 5000 and a last one of 1000. For 1100
        // ms it makes one touch and one idle of 1100.
        for (long t = 0; t < ms; t += 5000) {
            view.onTouch();
            idle(Math.min(5000, ms - t));
        }
    }

    int progress() {
        return view.progressView.getProgress();
    }

    void touch(int action, float x, float y) {
        // Down and event times are 0 and meta state is 0. The event goes straight to floatView, so
        // x and y are the raw coordinates the drag code reads.
        view.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    Dialog clickAndGetDialog() {
        // A down and up at the same point with no move counts as a click. getLatestDialog is null
        // while no dialog has been shown.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        return ShadowDialog.getLatestDialog();
    }

    List<String> stopMessages() {
        // Recomputes the reasons first. Index i of stopReasons matches stopReasonMessages[i].
        view.refreshStopState();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < view.stopReasons.size(); i++) {
            if (view.stopReasons.get(i)) list.add(RedpacketCoinFloatView.stopReasonMessages[i]);
        }
        return list;
    }

    @Test
    public void appearsOnlyWhenCoinSwitchesAndTodaysCoinsAllow() {
        create();
        view.onResume();
        assertTrue(view.isShowing());
        view.onHide();
        assertFalse(view.isShowing());
        view.onShow();
        assertTrue(view.isShowing());
        // onResume re-checks the rules, so zero receivable coins hides a float that was showing.
        MGCSharedModel.todayCoinFloatReceivableCoin = 0;
        view.onResume();
        assertFalse(view.isShowing());

        MGCSharedModel.todayCoinFloatReceivableCoin = 100;
        GameActivity.config = new AppConfig("h5", 12, false); // an H5 game reads the H5 switch (off)
        create();
        view.onShow();
        assertFalse(view.isShowing());

        GameActivity.config = new AppConfig("game1", 0, false);
        // A user coin error hides the float even with every switch on.
        MGCApiUtil.userCoinError = "offline";
        create();
        view.onShow();
        assertFalse(view.isShowing());
    }

    @Test
    public void ringFillsWithPlayedTimeAndStopsForEachReason() {
        start();
        idle(6000);
        // 6 s of a 30 s ring gives 1000 × 6 / 30 = 200.
        assertEquals(200, progress(), 2);
        view.onPause();
        idle(20000);
        view.onResume();
        view.onTouch();
        idle(3000);
        assertEquals(300, progress(), 2); // the paused gap is not counted
        // The last touch came at resume, so counting stops 10 s later: 3 s already played plus 7 s
        // here, 16 s in all, and 1000 × 16 / 30 ≈ 533.
        idle(12000); // no touch: stops 10 s after the last one
        assertEquals(533, progress(), 3);
        assertEquals(Collections.singletonList("用户无操作时间超过阈值"), stopMessages());
        // Touching restarts counting. 16 s + 15 s passes 30 s, so the ring caps at 1000 and the
        // reward becomes ready.
        play(15000);
        assertEquals(1000, progress());
        assertTrue(view.rewardReady);
        assertEquals(Collections.singletonList("正在请求奖励"), stopMessages());

        // todayTime is saved and read back by the next view built for the same activity.
        long played = view.todayTime;
        assertTrue(played >= 30000);
        view.onPause();
        create();
        assertEquals(played, view.todayTime);
        // Moving the saved day tag back one day makes onResume treat the stored time as another
        // day's, and it resets todayTime to 0.
        long tag = GameUtil.loadLongForCurrentUser(activity, "TODAY_TAG");
        LetoFileUtil.saveLongForCurrentUser(activity, tag - TimeUnit.DAYS.toMillis(1), "TODAY_TAG");
        view.onResume();
        assertEquals(0, view.todayTime);
    }

    @Test
    public void clickWhenReadyOpensDialogAndClosingCollects() {
        EventBus.getDefault().register(this);
        start();
        // Before the ring is full, a click opens no dialog.
        assertNull(clickAndGetDialog());
        play(31000);
        BenefitSettings settings = new BenefitSettings();
        settings.superReward = new BenefitSettings.SuperReward();
        MGCSharedModel.benefitSettings = settings; // super reward not allowed
        Dialog dialog = clickAndGetDialog();
        assertFalse(dialog instanceof SuperCoinDialog);
        // Closing the plain dialog collects 20 coins into the view total and todayCoin, restarts
        // the ring and posts one refresh event.
        dialog.dismiss();
        idle(0);
        assertEquals(20, view.getTotalCoinAdded());
        assertEquals(20, MGCSharedModel.todayCoin);
        assertEquals(0, progress(), 1); // restarted
        assertFalse(view.rewardReady);
        assertEquals(1, refreshEvents);
        // Unregistered here, so later rounds in this test add nothing to refreshEvents.
        EventBus.getDefault().unregister(this);

        play(31000);
        // These values satisfy every super-reward rule, so the next ready click opens the super
        // dialog.
        settings.superReward.is_allow = 1;
        settings.superReward.show_according_to_liveday = "10000101";
        settings.superReward.user_max = settings.superReward.user_today_max = 5;
        settings.superReward.probability = 100;
        MGCSharedModel.surplus_num = 1;
        RewardVideoManager.userLiveDay = 2;
        assertTrue(clickAndGetDialog() instanceof SuperCoinDialog);
    }

    @Test
    public void superRewardRules() {
        create();
        BenefitSettings settings = new BenefitSettings();
        BenefitSettings.SuperReward s = settings.superReward = new BenefitSettings.SuperReward();
        MGCSharedModel.benefitSettings = settings;
        s.is_allow = 1;
        s.show_according_to_liveday = "10000101";
        s.user_max = 5;
        s.user_today_max = 2;
        s.probability = 100;
        MGCSharedModel.surplus_num = 1;
        MGCSharedModel.user_finish_num = 4;
        MGCSharedModel.user_today_finish_num = 1;
        // Pairs of {live day, 1 if allowed} checked against the "10000101" mask.
        int[][] dayAllowed = {{0, 1}, {1, 0}, {2, 1}, {7, 1}, {8, 1}};
        for (int[] d : dayAllowed) {
            RewardVideoManager.userLiveDay = d[0];
            assertEquals("live day " + d[0], d[1] == 1, view.shouldShowSuperReward());
        }
        s.show_according_to_liveday = "101";
        assertFalse(view.shouldShowSuperReward()); // day 8+ needs an 8-digit mask
        s.show_according_to_liveday = "10000101";
        // Each change below breaks exactly one rule and is undone before the next: today's
        // finishes reach user_today_max, total finishes reach user_max, surplus_num is 0,
        // probability is 0.
        MGCSharedModel.user_today_finish_num = 2;
        assertFalse(view.shouldShowSuperReward());
        MGCSharedModel.user_today_finish_num = 1;
        MGCSharedModel.user_finish_num = 5;
        assertFalse(view.shouldShowSuperReward());
        MGCSharedModel.user_finish_num = 4;
        MGCSharedModel.surplus_num = 0;
        assertFalse(view.shouldShowSuperReward());
        MGCSharedModel.surplus_num = 1;
        s.probability = 0;
        assertFalse(view.shouldShowSuperReward());
    }

    @Test
    public void dragStaysInPaddedBoundsAndSnapsToNearerEdge() {
        // Padding is given as left 10, top 20, right 30, bottom 40, as the asserted bounds show.
        view = (RedpacketCoinFloatView) RedpacketCoinFloatView.createViewWithPadding(activity, 10, 20, 30, 40);
        idle(0);
        // The first position sits at the raw right edge, without the right padding of 30.
        int right = view.screenWidth - view.iconWidth;
        assertEquals(right, view.layoutParams.leftMargin);
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // Dragging far past the corner clamps to the padded bounds instead of leaving the screen.
        touch(MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(10, view.layoutParams.leftMargin); // each bound takes its own side's padding
        assertEquals(20, view.layoutParams.topMargin);
        touch(MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(right - 30, view.layoutParams.leftMargin);
        assertEquals(view.screenHeight - view.iconHeight - 40, view.layoutParams.topMargin);
        // This move, 20 − right from the down point, brings the icon near x = 20, left of the
        // middle. After release and the 1 s snap it rests at 0, not at the padding, and that point
        // is saved.
        touch(MotionEvent.ACTION_MOVE, 500 - right + 20, 500);
        touch(MotionEvent.ACTION_UP, 500 - right + 20, 500);
        idle(1000);
        assertEquals(0, view.layoutParams.leftMargin);
        int top = view.layoutParams.topMargin;
        assertEquals(new android.graphics.Point(0, top), MGCSharedModel.getCoinFloatPos(activity));

        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging right − 20 from 0 leaves the icon past the middle, so it snaps to the raw right
        // edge and saves that x.
        touch(MotionEvent.ACTION_MOVE, right - 20, 0);
        touch(MotionEvent.ACTION_UP, right - 20, 0);
        idle(1000);
        assertEquals(right, view.layoutParams.leftMargin);
        assertEquals(right, MGCSharedModel.getCoinFloatPos(activity).x);
    }

    @Test
    @Config(qualifiers = "land")
    public void docksLeftInLandscape() {
        create();
        assertTrue(view.landscape);
        // In landscape the first dock is the left edge.
        assertEquals(0, view.layoutParams.leftMargin);
        RuntimeEnvironment.setQualifiers("port"); // turned back: docks right again past the middle
        // A margin beyond the screen puts the icon past the middle, so the portrait configuration
        // change docks it right.
        view.layoutParams.leftMargin = 10000;
        view.onConfigurationChanged(activity, activity.getResources().getConfiguration());
        assertFalse(view.landscape);
        assertEquals(view.screenWidth - view.iconWidth, view.layoutParams.leftMargin);
    }

    @Test
    public void anActivityThatIsNoGameContainerGetsAStoppedFloat() {
        // A plain Activity offers no AppConfig, so the float stays stopped with progress 0.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        start();
        idle(3000);
        assertEquals(0, progress());
        assertTrue(stopMessages().contains("AppConfig为空"));
    }

    @Test
    public void gameEndShowsExitCoinsThenCallsListener() {
        // Each ring lasts 1000 ms, and the local limit makes each uncollected exit award exactly
        // 50.
        MGCSharedModel.local_timer_time = 1000;
        CoinPolicy.LocalLimit limit = new CoinPolicy.LocalLimit();
        limit.limit = 1000;
        limit.min_award = limit.max_award = 50;
        start();
        view.coinPolicy = new CoinPolicy();
        view.coinPolicy.setLocal_limits(Collections.singletonList(limit));
        // Two rings are collected through their dialogs. A third is then filled and left
        // uncollected, so exit coins remain.
        for (int round = 0; round < 2; round++) {
            play(1100);
            clickAndGetDialog().dismiss();
            idle(0);
        }
        play(1100);
        assertTrue(view.hasExitCoin());
        final long[] time = {-1};
        view.onGameEnd(activity, t -> time[0] = t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("金币 +100", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()); // 50 x min(3, 2)
        // The listener waits until the exit dialog closes.
        assertEquals(-1, time[0]);
        dialog.dismiss();
        idle(0);
        // 3000 matches three full 1000 ms rings.
        assertEquals(3000, time[0]);

        time[0] = -1;
        // With the exit display off, onGameEnd calls the listener at once.
        MGCSharedModel.local_timer_logout_show = false;
        view.onGameEnd(activity, t -> time[0] = t);
        assertEquals(3000, time[0]);
    }

    @Test
    public void highCoinModeStopsWhenNoRewardVideoLeft() {
        // The third AppConfig argument turns on the high multiple mode named in the stop message.
        GameActivity.config = new AppConfig("game1", 0, true);
        RewardVideoManager.leftVideoNumber = 0;
        start();
        idle(3000);
        assertEquals(0, progress());
        assertEquals(Collections.singletonList("今日视频剩余次数为0且为高倍模式"), stopMessages());
        // stopMessages recomputes each time: restoring videos clears that reason, and zero
        // receivable coins adds its own.
        RewardVideoManager.leftVideoNumber = 3;
        MGCSharedModel.todayCoinFloatReceivableCoin = 0;
        assertEquals(Collections.singletonList("今日能领的金币为0"), stopMessages());
    }
}
