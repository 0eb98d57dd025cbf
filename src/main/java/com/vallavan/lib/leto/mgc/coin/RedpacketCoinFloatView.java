/*
 * Shows a draggable floating red-packet button in the activity's decor view and times play so that
 * a reward can be claimed after each full round. A 20 ms main-thread tick adds wall time to the
 * round and day counters while the timer is not stopped; tick() turns the round time into
 * progress, and when the configured round length is reached it marks the round collected and the
 * reward ready. refreshStopState() recomputes whether time counts from a list of reasons that the
 * lifecycle callbacks update: launch, pause, resume, touch and game-info changes. A click while a
 * reward is ready opens a reward dialog, and that dialog's exit callback restarts the round
 * through onCoinCollected(). Today's play time is saved per user with a timestamp tag and reset
 * when the day changes.
 */
package com.vallavan.lib.leto.mgc.coin;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavan.lib.leto.mgc.dialog.HideCoinDialog;
import com.vallavan.lib.leto.utils.MarginLayoutAnimator;
import com.mgc.leto.game.base.LetoComponent;
import com.mgc.leto.game.base.api.mgc.RedPackRequest;
import com.mgc.leto.game.base.config.AppConfig;
import com.mgc.leto.game.base.dot.ThirdDotManager;
import com.mgc.leto.game.base.event.DataRefreshEvent;
import com.mgc.leto.game.base.http.HttpCallbackDecode;
import com.mgc.leto.game.base.interfaces.ILetoContainer;
import com.mgc.leto.game.base.interfaces.ILetoContainerProvider;
import com.mgc.leto.game.base.interfaces.ILetoExitListener;
import com.mgc.leto.game.base.mgc.RewardVideoManager;
import com.mgc.leto.game.base.mgc.bean.CoinDialogScene;
import com.mgc.leto.game.base.mgc.bean.CoinPolicy;
import com.mgc.leto.game.base.mgc.bean.GetUserCoinResultBean;
import com.mgc.leto.game.base.mgc.dialog.IMGCCoinDialogListener;
import com.mgc.leto.game.base.mgc.dialog.SuperCoinDialog;
import com.mgc.leto.game.base.mgc.model.MGCSharedModel;
import com.mgc.leto.game.base.mgc.util.MGCApiUtil;
import com.mgc.leto.game.base.mgc.util.MGCDialogUtil;
import com.mgc.leto.game.base.statistic.GameStatisticManager;
import com.mgc.leto.game.base.statistic.StatisticEvent;
import com.mgc.leto.game.base.statistic.ThirdEvent;
import com.mgc.leto.game.base.trace.LetoTrace;
import com.mgc.leto.game.base.utils.DensityUtil;
import com.mgc.leto.game.base.utils.DeviceUtil;
import com.mgc.leto.game.base.utils.GameUtil;
import com.mgc.leto.game.base.utils.LetoFileUtil;
import com.mgc.leto.game.base.utils.MResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * The position is held in the top and left margins of layoutParams in decor-view pixels, and the
 * bounds minX..maxY limit those margins. Constructor order matters: padding and icon size feed
 * updateMetrics(), the metrics feed the default position in initFloatView(), and loadTodayTime()
 * needs floatView to exist.
 */
public class RedpacketCoinFloatView extends BaseCoinFloat
{
    public static final String TAG = "RedpacketCoinFloatView";
    /**
     * Log text for each stop reason, looked up by the index at which updateStopReasons() adds the
     * condition. Both hold twelve entries, so a new reason must be added at the same position in
     * each.
     */
    public static final String[] stopReasonMessages = {
            "游戏进入后台",
            "游戏还未启动完成",
            "正在请求奖励",
            "全局配置还未获取",
            "AppConfig为空",
            "没有游戏id",
            "浮窗创建失败",
            "后台没有打开金币中心",
            "今日视频剩余次数为0且为高倍模式",
            "今日能领的金币为0",
            "弹出窗口正在显示",
            "用户无操作时间超过阈值",
    };

    /**
     * STANDBY means resting at an edge. DRAG starts only after the finger moves more than 6 px and
     * lasts until the snap animation ends.
     */
    public enum FloatViewState {
        STANDBY,    //停靠在边缘
        DRAG,       //拖动或等待拖动
    };

    /**
     * Rebuilt from scratch on every refreshStopState(). An index here maps to the same index in
     * stopReasonMessages.
     */
    public List<Boolean> stopReasons = new ArrayList<>();        // 当前激活的停止原因们
    public FrameLayout floatView;
    public LinearLayout tipsLayout;
    public TextView coinAddedText;
    public TextView tipsText;
    public LinearLayout hintLayout;
    /**
     * Top-left gravity makes leftMargin and topMargin act as absolute coordinates.
     * MarginLayoutAnimator writes these margins during drag and snap.
     */
    public FrameLayout.LayoutParams layoutParams;
    public ProgressView progressView;
    public ImageView closeIcon;
    public ImageView coinIcon;
    public MarginLayoutAnimator layoutAnimator;
    /**
     * Pixel size of the 56 x 64 dp icon. It feeds the movement bounds, the edge positions and the
     * tap hit-test in ACTION_UP.
     */
    public int iconWidth;
    public int iconHeight;
    public FloatViewState state = FloatViewState.STANDBY;
    /**
     * Target state that animateToEdge() applies only when its animation ends.
     */
    public FloatViewState nextState;
    /**
     * True while the snap animation runs. ACTION_DOWN and applyState() are ignored until it
     * clears.
     */
    public boolean animating = false;
    /**
     * Display size from updateMetrics(), including the navigation bar on the axis where it lies.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Movement bounds: x runs from paddingLeft to screenWidth - iconWidth - paddingRight. For
     * example, at width 1080, icon 168 and no padding, x is limited to 0..912.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Finger position at ACTION_DOWN in screen coordinates. Drag deltas are measured from it.
     */
    public float rawX;
    public float rawY;
    /**
     * Margins at ACTION_DOWN. The drag position is these plus the finger delta.
     */
    public int startLeft;
    public int startTop;
    public boolean landscape = false;
    public int totalCoinAdded = 0; // 共计领取金币
    public int pendingCoin = 0;    // 待领取金币
    public int finishedCircles = 0;// 完成的区间数
    /**
     * Taken from the app config. When true, the remaining-video count becomes a stop reason and
     * the exit time is counted in whole rounds modulo circleCount.
     */
    public boolean highCoin;
    public int circleCount = 4;    // 一圈区间数
    public boolean coinEnabled;    // 是否允许挂金币
    public boolean paused = false;
    public boolean launched = false;
    /**
     * Time of the last onTouch(). Because it starts at 0, the idle stop reason holds until the
     * first touch arrives.
     */
    public long lastTouchTime = 0;
    public boolean stopped;        // 整体动画是否暂停
    public boolean collected = false; // 是否因为到头了需要收集金币
    /**
     * Frame animation taken from coinIcon's drawable. playCoinAnimation() replaces it with the
     * drawable it sets.
     */
    public AnimationDrawable coinAnimation;
    /**
     * Counts tick runs so that the day-change check happens once every 1000 runs.
     */
    public int tickCount = 0;

    /**
     * Calendar year and day of year recorded by recordToday(). isSameDay() compares timestamps
     * against these two values.
     */
    public int todayYear;
    public int todayDay;
    public Handler handler;
    public Runnable tickRunnable;
    public Runnable showIconRunnable;
    public Runnable hideHintRunnable;
    /**
     * Weak reference, so this object does not keep the activity alive. The dialogs read it through
     * get().
     */
    public WeakReference<Activity> activityRef;
    /**
     * Most recent red-packet or exit-reward dialog. onGameEnd() dismisses it before showing
     * another, and destroy() dismisses it.
     */
    public Dialog dialog;
    public SuperCoinDialog superCoinDialog;
    public HideCoinDialog hideCoinDialog;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * todayTime and totalTime grow with every running tick. elapsedTime is the current round and
     * is zeroed only by onCoinCollected(). lastTick is the timestamp that each delta is measured
     * from.
     */
    public long todayTime = 0;         // 游戏今日时长
    public long totalTimerTime = 0;    // 总计领取时长
    public long elapsedTime = 0;       // 当前已完成时长
    public long lastTick = 0;
    public long totalTime = 0;
    /**
     * When this is null, currentLimit() returns null and both award pickers yield 0.
     */
    public CoinPolicy coinPolicy;

    public AppConfig appConfig;
    /**
     * Set by tick() when a round completes and cleared in the reward dialog's exit callback. It
     * gates handleClick() and selects the icon image in resetCoinImage().
     */
    public boolean rewardReady = false;

    public RedpacketCoinFloatView(Activity activity) {
        this(activity, 0, 0, 0, 0);
    }

    /**
     * Factory returning the view with zero padding.
     */
    public static BaseCoinFloat createView(Activity activity) {
        return new RedpacketCoinFloatView(activity);
    }

    public static BaseCoinFloat createViewWithPadding(Activity activity, int left, int top, int right, int bottom) {
        return new RedpacketCoinFloatView(activity, left, top, right, bottom);
    }

    /**
     * Padding is stored first because updateMetrics() builds the movement bounds from it.
     */
    public RedpacketCoinFloatView(final Activity activity, int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        this.activityRef = new WeakReference<>(activity);

        iconWidth = DensityUtil.dip2px(activity, 56);
        iconHeight = DensityUtil.dip2px(activity, 64);
        // Passing a null configuration makes updateMetrics() use only the current resources'
        // orientation.
        updateMetrics(activity, null);

        handler = new Handler(Looper.getMainLooper());
        // Reposts itself every 20 ms until destroy() removes it. While the timer runs, each run
        // adds the time since lastTick to the round, day and total counters.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if(!stopped) {
                    // For example, lastTick 1000 and now 1020 add 20 ms to elapsedTime, todayTime
                    // and totalTime.
                    long elapsed = now - lastTick;
                    elapsedTime += elapsed;
                    todayTime += elapsed;
                    lastTick = now;
                    totalTime += elapsed;
                    // After 10 s without a touch this sets stopped directly, without going through
                    // refreshStopState(). The next touch's refresh then resets lastTick, so the
                    // idle gap is not counted.
                    if(now - lastTouchTime > 10 * 1000) {
                        stopped = true; // stopped标志是在10秒不点击之后设置的
                    }
                    tick();
                }
                // 每1000次检查一次是否跨天
                tickCount++;
                // About every 20 s (1000 runs x 20 ms). On a day change, today's time restarts at
                // 0, and the new day and the zero are saved.
                if (tickCount % 1000 == 0) {
                    if (!isSameDay(now)) {
                        todayTime = 0;
                        recordToday();
                        saveTodayTime();
                    }
                }
                handler.postDelayed(this, 20);
            }
        };
        // The timer starts stopped, and lastTick is still 0. Time first counts after
        // refreshStopState() finds no reason and sets lastTick to the current time.
        stopped = true;
        LetoComponent.supportNewGameCenter();

        initFloatView(activity);

        if(activity instanceof ILetoContainer) {
            appConfig = ((ILetoContainer)activity).getAppConfig();
        }else if(activity instanceof ILetoContainerProvider) {
            appConfig = ((ILetoContainerProvider)activity).getLetoContainer().getAppConfig();
        }

        // appConfig is only set when the activity is an ILetoContainer or an
        // ILetoContainerProvider; without it the mode is not high-coin.
        highCoin = appConfig != null && appConfig.isHighCoin();

        showIconRunnable = new Runnable() {
            @Override
            public void run() {
                coinAddedText.setVisibility(View.INVISIBLE);
                coinIcon.setVisibility(View.VISIBLE);
            }
        };

        hideHintRunnable = new Runnable() {
            @Override
            public void run() {
                hintLayout.setVisibility(View.GONE);
            }
        };

        // 读取本地保存的今日时长
        recordToday();
        // recordToday() must run first, since loadTodayTime() keeps the stored time only if its
        // tag falls on the recorded day.
        loadTodayTime();

        handler.postDelayed(tickRunnable, 20);

        // Both callbacks post their work to the main handler, so the view fields are changed only
        // on the main thread.
        MGCApiUtil.getUserCoin(activity, new HttpCallbackDecode<GetUserCoinResultBean>(activity, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                onCoinLoaded(data);
            }

            public void onCoinLoaded(GetUserCoinResultBean data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Classify values 11 and 12 select the H5 switch; any other value, or a
                        // missing config, selects the general switch.
                        boolean isH5 = appConfig != null && (appConfig.getClassify() == 12 || appConfig.getClassify() == 11);
                        coinEnabled = MGCSharedModel.initOK && ((isH5 && MGCSharedModel.coinEnabledH5) || (!isH5 && MGCSharedModel.coinEnabled)); // 是否允许挂金币
                        if(MGCSharedModel.circleTime > 0) {
                            // The number of rounds in a cycle is highCoinInterval / circleTime,
                            // truncated. For example, 600 / 150 gives 4, while 100 / 150 gives 0
                            // and is raised to 1.
                            circleCount = (int)(MGCSharedModel.highCoinInterval / MGCSharedModel.circleTime); // 一圈区间数
                            circleCount = Math.max(1, circleCount); // 区间数至少一个
                        }
                        else {
                            circleCount = 4;
                        }
                        updateRewardText();
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                // If the coin request fails, the float is hidden, while the timer keeps running.
                super.onFailure(code, msg);
                LetoTrace.e("get user coin fail: " + msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideFloat();
                    }
                });
            }
        });
    }

    /**
     * Returns early if the view already exists. Otherwise it inflates the layout by resource name
     * and adds it to the decor view hidden, so that updateCoinFloat() or onShow() decides when it
     * appears.
     */
    public final void initFloatView(Activity activity) {
        if(floatView != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        floatView = (FrameLayout) LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "R.layout.leto_coin_float_view_redpacket"), null);
        progressView = floatView.findViewById(MResource.getIdByName(activity, "R.id.leto_progressview"));
        coinAddedText = floatView.findViewById(MResource.getIdByName(activity, "R.id.leto_coin_added"));
        coinIcon = floatView.findViewById(MResource.getIdByName(activity, "R.id.leto_icon"));
        closeIcon = floatView.findViewById(MResource.getIdByName(activity, "R.id.leto_close"));
        tipsText = floatView.findViewById(MResource.getIdByName(activity, "R.id.leto_tips"));
        // Assumes the icon's drawable in the layout is an AnimationDrawable; any other type fails
        // this cast.
        coinAnimation = (AnimationDrawable)coinIcon.getDrawable();

        // 初始化浮窗位置：如果有已保存的位置，优先使用已保存的位置
        Point coinFloatPos = MGCSharedModel.getCoinFloatPos(activity);
        // -1 marks an unsaved coordinate. The default is the right edge at a quarter of the
        // height, for example (912, 480) on a 1080 x 1920 screen with a 168 px icon.
        if (coinFloatPos.x == -1) {
            coinFloatPos.x = screenWidth - iconWidth;
        }
        if (coinFloatPos.y == -1) {
            coinFloatPos.y = screenHeight / 4;
        }
        layoutParams.leftMargin = coinFloatPos.x;
        layoutParams.topMargin = coinFloatPos.y;
        // Snapping before addView means the first layout already sits on an edge.
        snapToEdge();

        decorView.addView(floatView, layoutParams);

        setupTouchListener();
        floatView.setVisibility(View.GONE);
        state = FloatViewState.STANDBY;
    }

    // 保存今日时长，在暂停或跨天时调用
    public final void saveTodayTime() {
        if(floatView == null || floatView.getContext() == null) {
            return;
        }
        long tag = System.currentTimeMillis();
        LetoFileUtil.saveLongForCurrentUser(floatView.getContext(), todayTime, "TODAY_TIME");
        LetoFileUtil.saveLongForCurrentUser(floatView.getContext(), tag, "TODAY_TAG");
    }

    /**
     * Hides the button and any tips or hint layouts, then reports the hide. A failure while
     * reporting is caught and ignored.
     */
    public void hideFloat() {
        if(floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        if(tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        if(hintLayout != null) {
            hintLayout.setVisibility(View.GONE);
        }
        try{
            ThirdDotManager.sendCoinFloatHide(floatView.getContext(), ThirdEvent.COIN_FLOAT_TYPE_NEW);
        }catch (Throwable e){
        }
    }

    // 上传使用时长
    public final void reportLocalTimer(int type){
        if(floatView == null || floatView.getContext() == null) {
            return;
        }
        GameStatisticManager.statisticBenefitLog(floatView.getContext(), appConfig.getAppId(), type, 0,0,0,0, "localtimer",0);
    }

    /**
     * Any failure while reporting the show is caught and ignored.
     */
    public void showFloat() {
        if(floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
        try{
            ThirdDotManager.sendCoinFloatShow(floatView.getContext(), ThirdEvent.COIN_FLOAT_TYPE_NEW);
        }catch (Throwable e){
        }
    }

    /**
     * Parses the configured string as an integer whose decimal digits act as per-day flags: day 0
     * checks the ones digit, and days 1..7 check digit d, because S % 10^(d+1) >= 10^d only when
     * that digit is nonzero. Day 8 and later require S >= 10^7. For example, S = 10000011 allows
     * days 0 and 1, blocks day 2 and allows day 9. A negative liveDay returns true, and the caller
     * must make sure the super-reward settings exist.
     */
    public final boolean isLiveDayAllowed(int liveDay) {

        int showAccordingToLiveday = Integer.parseInt(MGCSharedModel.benefitSettings.getSuperReward().getShow_according_to_liveday());
        LetoTrace.d(TAG, String.format("user live info: userlive=%d, show_according_to_liveday=%d", liveDay,showAccordingToLiveday));
        if (liveDay >= 8) {
            double limit = 1.0 * Math.pow(10, 7);
            if (showAccordingToLiveday < limit) {
                LetoTrace.d(TAG, String.format("show false: show_according_to_liveday=%d, limit=%f", showAccordingToLiveday, limit));
                return false;
            }
        } else if (liveDay > 0 && liveDay < 8) {
            int value = (int) (showAccordingToLiveday % Math.pow(10, liveDay + 1));
            double limit = 1.0 * Math.pow(10, liveDay);
            if (value < limit) {
                LetoTrace.d(TAG, String.format("show false: show_according_to_liveday=%d, limit=%f", showAccordingToLiveday, limit));
                return false;
            }
        } else if (liveDay == 0) {
            int value = showAccordingToLiveday;
            if (value % 10 == 0) {
                LetoTrace.d(TAG, String.format("show false: show_according_to_liveday=%d, limit=%f", showAccordingToLiveday, 1.0 * Math.pow(10, liveDay)));
                return false;
            }
        }
        return true;
    }


    /**
     * Shows the number of reward videos left for today.
     */
    public void updateRewardText() {
        long left = RewardVideoManager.getLeftVideoNumber(floatView.getContext());
        tipsText.setText(String.format("领取%d次红包", left));
    }

    /*是否应该显示超级奖励项*/
    public boolean shouldShowSuperReward() {
        int show_probability = 100;
        int out_random = new Random().nextInt(100) % 100 + 1;
        if (MGCSharedModel.benefitSettings == null || MGCSharedModel.benefitSettings.getSuperReward() == null) {
            // 没有超级奖励配置时按100%概率处理
            show_probability = 100;
        } else if (MGCSharedModel.benefitSettings.getSuperReward().getIs_allow() != 1) {
            LetoTrace.d(TAG, "don't show : is not allow ");
            return false;
        } else{
            int liveDay = (int)  RewardVideoManager.getUserLiveDay(activityRef.get());
            if (!isLiveDayAllowed(liveDay)) {
                LetoTrace.d(TAG, "don't show : It's limit by live day: liveDay=" + liveDay);
                return false;
            }
            if (MGCSharedModel.surplus_num <= 0) {
                LetoTrace.d(TAG, "don't show : super number is zero");
                return false;
            }

            if (MGCSharedModel.user_finish_num >= MGCSharedModel.benefitSettings.getSuperReward().getUser_max()) {
                LetoTrace.d(TAG,  String.format("don't show : it's limit to %d, user finish number=%d",
                        MGCSharedModel.benefitSettings.getSuperReward().getUser_max(), MGCSharedModel.user_finish_num));
                return false;
            }

            if (MGCSharedModel.user_today_finish_num >= MGCSharedModel.benefitSettings.getSuperReward().getUser_today_max()) {
                LetoTrace.d(TAG,  String.format("don't show : Today, it's limit to %d, user today finish number=%d",
                        MGCSharedModel.benefitSettings.getSuperReward().getUser_today_max(), MGCSharedModel.user_today_finish_num));
                return false;
            }

            show_probability = MGCSharedModel.benefitSettings.getSuperReward().getProbability();
        }

        LetoTrace.d(TAG,  String.format("show  super reward is %b, probability = %d, random= %d", out_random <= show_probability,
                show_probability, out_random));
        return  (out_random <= show_probability);
    }

    /**
     * The listener must be set after layoutParams exists, since the animator wraps it. The close
     * icon and the added-coin text start invisible.
     */
    public final void setupTouchListener() {
        layoutAnimator = new MarginLayoutAnimator(floatView, layoutParams);
        closeIcon.setVisibility(View.INVISIBLE);
        coinAddedText.setVisibility(View.INVISIBLE);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Refusing ACTION_DOWN during the snap animation means Android does not
                        // send the rest of that gesture to this view.
                        if(animating) {
                            return false;
                        }
                        if(state == FloatViewState.STANDBY) {
                            rawX = event.getRawX();
                            rawY = event.getRawY();
                            startLeft = layoutParams.leftMargin;
                            startTop = layoutParams.topMargin;
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // While tips are showing the button cannot be dragged, and the move event
                        // is not consumed.
                        if(isTipsVisible()) {
                            break;
                        }
                        float curX = event.getRawX();
                        float curY = event.getRawY();
                        float dx = curX - rawX;
                        float dy = curY - rawY;
                        // A drag starts when either delta exceeds 6 px; for example, dx 4 and dy 7
                        // starts it.
                        if(state != FloatViewState.DRAG && state == FloatViewState.STANDBY) {
                            // 拖动敏锐度
                            if (Math.abs(dx) > 6 || Math.abs(dy) > 6) {
                                state = FloatViewState.DRAG;
                            }
                        }
                        if(state == FloatViewState.DRAG) {
                            // 拖动中，设置浮窗位置动画到与手指位置全等，且如果超出窗口范围则固定到边缘
                            layoutAnimator.setTranslation(clampX(startLeft + dx), clampY(startTop + dy));
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release after dragging snaps the button to an edge and consumes the
                        // event.
                        if(state == FloatViewState.DRAG) {
                            applyState(FloatViewState.STANDBY);
                            return true;
                        }
                        else if(event.getX() >= 0 && event.getX() <= iconWidth && event.getY() >= 0 && event.getY() <= iconHeight) {
                            handleClick();
                        }
                        break;
                    }
                    // A cancelled drag still snaps to an edge, so the button never stays
                    // mid-screen.
                    case MotionEvent.ACTION_CANCEL: {
                        if(state == FloatViewState.DRAG) {
                            applyState(FloatViewState.STANDBY);
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * For example, with bounds 0..912, 1000 becomes 912 and -20 becomes 0.
     */
    public final float clampX(float x) {
        return Math.max(minX, Math.min(maxX, x));
    }

    public final float clampY(float y) {
        return Math.max(minY, Math.min(maxY, y));
    }

    /**
     * 收集当前各项停止原因
     */
    public final void updateStopReasons() {
        // 注意：顺序一定要和stopReasonMessages一致
        stopReasons.clear();
        stopReasons.add(paused);
        stopReasons.add(!launched);
        stopReasons.add(collected);
        stopReasons.add(!MGCSharedModel.initOK || !MGCSharedModel.isCoinConfigInited());
        stopReasons.add(appConfig == null);
        stopReasons.add(appConfig == null || TextUtils.isEmpty(appConfig.getAppId()));
        stopReasons.add(floatView == null || floatView.getContext() == null);
        stopReasons.add(coinEnabled == false);
        // The video count matters only in high-coin mode and only once floatView exists.
        stopReasons.add(highCoin && floatView != null && RewardVideoManager.getLeftVideoNumber(floatView.getContext()) <= 0);
        stopReasons.add(MGCSharedModel.todayCoinFloatReceivableCoin <= 0);
        stopReasons.add(isTipsVisible());
        // Uses the same 10 s idle limit as the tick runnable.
        stopReasons.add(System.currentTimeMillis() - lastTouchTime > 10 * 1000);
    }

    @Override
    public int getPendingCoin() {
        return pendingCoin;
    }

    @Override
    public int getTotalCoinAdded() {
        return totalCoinAdded;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * True once at least one round has finished.
     */
    @Override
    public boolean hasExitCoin() {
        return finishedCircles > 0;
    }

    /**
     * 刷新悬浮窗口的停止状态显示，在悬浮窗口和金币中心相关的状态改变时调用。
     */
    public final void refreshStopState() {
        updateStopReasons();
        boolean newStopState = false;
        // Any single true reason stops the timer. The index is used to look up stopReasonMessages,
        // so this list lines up with that array one to one.
        for (int i = 0; i < stopReasons.size(); i++) {
            if (stopReasons.get(i)) {
                newStopState = true;
                LetoTrace.d(TAG, "Coin float will be stopped because: " + stopReasonMessages[i]);
            }
        }
        if(newStopState != stopped) {
            // stopped发生了改变，需要在此进行处理
            stopped = newStopState;
            // On stopping, the time since lastTick goes into elapsedTime only, not into todayTime
            // or totalTime, and tick() updates the progress.
            if(stopped) {
                // 这一帧提前计算，以防暂停时间过久
                long now = System.currentTimeMillis();
                long elapsed = now - lastTick;
                elapsedTime += elapsed;
                tick();
            }
            else {
                // On resuming, lastTick moves to now, so the stopped interval is never counted.
                lastTick = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /*重新获取用户金币后刷新浮窗显示*/
    public final void fetchUserCoin() {
        Context context = floatView.getContext();
        if (context == null) {
            return;
        }
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                onCoinLoaded(data);
            }

            public void onCoinLoaded(GetUserCoinResultBean data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCoinFloat();
                    }
                });
            }
        });
    }

    /**
     * Does nothing once the round is collected or when the round length is 0. collected is a stop
     * reason, but this method does not refresh the stop state, so time keeps accruing until the
     * next refresh; onCoinCollected() zeroes it.
     */
    public final void tick() {
        if(collected) {
            return;
        }

        int limit = MGCSharedModel.local_timer_time;
        if(limit == 0) {
            return ;
        }
        else if (elapsedTime >= limit) {
            // 当前一轮结束，完成一格
            setProgress(ProgressView.MAX);
            // finishedCircles only grows in the shown code. onGameEnd() uses it for the exit
            // multiple and the high-coin time.
            finishedCircles++;
            playCoinAnimation();

            collected = true; // 标记本轮已到头，需要领取
            rewardReady = true; // 准备好被领取红包

            pendingCoin = pickCurrentAward(); // 此时的pendingCoin是换了一圈的奖励，所以直接覆盖
            // Adds the configured full round length rather than the time actually measured.
            totalTimerTime += MGCSharedModel.local_timer_time;

        } else {
            // 动画至经过的时间
            setProgress((int)(elapsedTime * ProgressView.MAX / limit));
        }
    }

    /**
     * Starts the coin frame animation. After 2 s resetCoinImage() runs; by then tick() has set
     * rewardReady, so the gift image appears.
     */
    public final void playCoinAnimation() {
        if(coinAnimation != null && coinAnimation.isRunning()) {
            coinAnimation.stop();
        }
        if(coinIcon == null) {
            return;
        }
        Context context = coinIcon.getContext();
        coinIcon.setImageResource(MResource.getIdByName(context, "R.drawable.leto_coin_anim"));
        coinAnimation = (AnimationDrawable)coinIcon.getDrawable();
        coinAnimation.start();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                resetCoinImage();
            }
        }, 2000);
    }

    /**
     * Moves the button to an edge without animation. In portrait it goes to the left or right
     * edge, whichever side the clamped x is on; in landscape dstX stays 0, so it always goes left.
     * For example, width 1080 and x 600 (> 540) snap to 912. The y position is only clamped.
     */
    public final void snapToEdge() {
        if(floatView == null) {
            return;
        }
        // 水平方向贴到左右边缘，垂直方向限制在移动范围内
        float dstX = 0;
        float dstY = clampY(layoutParams.topMargin);
        if(!landscape) {
            if(clampX(layoutParams.leftMargin) > screenWidth / 2) { //靠近屏幕右侧
                dstX = screenWidth - iconWidth;
            }
        }
        layoutParams.leftMargin = (int)dstX;
        layoutParams.topMargin = (int)dstY;
    }

    /**
     * The orientation is landscape if either the given configuration or the current resources say
     * so. The navigation bar height is added to the width in landscape and to the height in
     * portrait, and then the bounds are rebuilt with padding.
     */
    public final void updateMetrics(Context context, Configuration configuration) {
        if(context == null) {
            return;
        }

        // 获得屏幕信息
        landscape = false;
        if(configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        screenHeight = metrics.heightPixels;
        LetoTrace.d(TAG, "width1 = "+metrics.widthPixels);
        screenWidth = metrics.widthPixels;

        // 加上导航栏的高度
        if (DeviceUtil.checkDeviceHasNavigationBar(context) && landscape) {
            screenWidth = metrics.widthPixels + DeviceUtil.getNavigationBarHeightIfRoom(context);
        } else if (DeviceUtil.checkDeviceHasNavigationBar(context) && !landscape) {
            screenHeight = metrics.heightPixels + DeviceUtil.getNavigationBarHeightIfRoom(context);
        }

        // 计算坐标的最小值和最大值
        minX = paddingLeft;
        // Each bound takes its own side's padding. The clamp and edge logic depend on these four
        // values.
        minY = paddingTop;
        maxX = screenWidth - iconWidth - paddingRight;
        maxY = screenHeight - iconHeight - paddingBottom;
    }

    /**
     * Animates the layout animator's translationX property over 300 ms to the nearer side,
     * comparing the unclamped leftMargin with half the width. When it ends, the state is applied
     * and the position saved, so the next inflate restores it.
     */
    public final void animateToEdge() {
        animating = true;
        nextState = FloatViewState.STANDBY;
        // 动画贴到最近的左右边缘
        final int dstX = layoutParams.leftMargin < screenWidth / 2 ? 0 : screenWidth - iconWidth;

        LetoTrace.d(TAG, "dstX: " + dstX);
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutAnimator, "translationX", layoutParams.leftMargin, dstX);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                state = nextState;
                if (floatView != null && floatView.getContext() != null) {
                    MGCSharedModel.setCoinFloatPos(floatView.getContext(), layoutParams.leftMargin, layoutParams.topMargin);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Only DRAG to STANDBY does anything. The state stays DRAG until the animation ends.
     */
    public final void applyState(FloatViewState newState) {
        if(animating) {
            return;
        }
        if(newState == FloatViewState.STANDBY) {
            switch(state) {
                case DRAG: {
                    animateToEdge();
                    break;
                }
            }
        }
    }

    /**
     * Does nothing unless a round has finished. rewardReady stays true until the dialog exits, and
     * onCoinCollected() then restarts the round.
     */
    public final void handleClick() {
        if(rewardReady) {
            reportLocalTimer(StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal());
            try{
                ThirdDotManager.sendCoinFloatClick(floatView.getContext(), ThirdEvent.COIN_FLOAT_TYPE_NEW);
            }catch (Throwable e){
            }
            // 弹框红包
            resetCoinImage();
            Context context = coinIcon.getContext();
            // The coin amount offered comes from the reward-video settings, not from pendingCoin.
            int coinFromRedpacket = (int)RewardVideoManager.getRewardedVideoCoinNumber(context);
            LetoTrace.d(TAG, "get rewarded video coin number: " + coinFromRedpacket);
            IMGCCoinDialogListener coinDialogListener = new IMGCCoinDialogListener() {
                @Override
                public void onExit(boolean isMGCActive, int coinAdded) {
                    // 领取的金币数量
                    onCoinCollected(coinAdded);
                    rewardReady  = false;
                    updateRewardText();
                }
            };

            if (shouldShowSuperReward()) {
                // Dismisses an open super dialog before replacing it, so only one such dialog is
                // referenced.
                if (superCoinDialog != null && superCoinDialog.isShowing()) {
                    superCoinDialog.dismiss();
                    superCoinDialog = null;
                }

                int rewarded = 1;
                superCoinDialog = MGCDialogUtil.showSuperCoinDialog(activityRef.get(), null, coinFromRedpacket, rewarded, CoinDialogScene.COIN_FLOAT_REDPAKET, coinDialogListener);
            } else {
                // 弹框红包
                RedPackRequest request = new RedPackRequest();
                request.mode = RedPackRequest.Mode.COIN_FLOAT_VIEW_VIDEO;
                request.redPackId = Integer.MAX_VALUE;
                request.workflow = 1;
                request.scene = CoinDialogScene.COIN_FLOAT_REDPAKET;
                request.coin = coinFromRedpacket;
                request.videoRatio = 1;
                request.listener = coinDialogListener;
                dialog = MGCDialogUtil.showRedPackDialogForWorkflow1(context, request);
            }
        }
    }

    /**
     * Compares the calendar year and day of year in the default time zone. For example, 23:59 and
     * 00:01 on the next day are different days.
     */
    public final boolean isSameDay(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        return todayYear == nowYear && todayDay == nowDay;
    }

    /**
     * Stops any running frame animation and shows the gift image while a reward is ready;
     * otherwise it shows the animation drawable.
     */
    public void resetCoinImage() {
        // 重置图片
        if(coinAnimation != null && coinAnimation.isRunning()) {
            coinAnimation.stop();
        }
        if (coinIcon != null){
            Context context = coinIcon.getContext();
            if (rewardReady){
                coinIcon.setImageResource(MResource.getIdByName(context, "R.drawable.leto_coin_gift_get"));
            } else {
                coinIcon.setImageResource(MResource.getIdByName(context, "R.drawable.leto_coin_anim"));
            }
        }
    }

    /**
     * Shows the button only when coins are enabled, the float switch is on, receivable coins and
     * the local timer count are positive, the view exists, and the user has not hidden it. In
     * every other case it hides the button.
     */
    public final void updateCoinFloat() {
        if (coinEnabled
                && MGCSharedModel.showCoinFloat
                && MGCSharedModel.todayCoinFloatReceivableCoin > 0
                && MGCSharedModel.local_timer_max_num > 0
                && floatView != null) {
            if (MGCSharedModel.shouldShowCoinFloat(floatView.getContext())) {
                showFloat();
            } else {
                LetoTrace.d(TAG, "hide coin by user ");
                hideFloat();
            }
        } else {
            LetoTrace.d(TAG, String.format("coin enabled=%b, show float = %b, receivable coinnumber= %d, local_timer_max_num = %d",
                    coinEnabled, MGCSharedModel.showCoinFloat, MGCSharedModel.todayCoinFloatReceivableCoin, MGCSharedModel.local_timer_max_num));

            LetoTrace.d(TAG, "hide coin by setting");
            hideFloat();
        }
    }

    public final void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * Returns the first entry, in list order, whose limit is at least the user's coins, or the
     * last entry if none is. For example, with limits 100, 500 and 1000, 300 coins pick the 500
     * entry and 2000 coins pick the 1000 entry.
     */
    public CoinPolicy.LocalLimit currentLimit() {
        if (coinPolicy == null) {
            return null;
        }
        List<CoinPolicy.LocalLimit> limits = coinPolicy.getLocal_limits();
        CoinPolicy.LocalLimit localLimit = null;
        if (limits != null && limits.size() > 0) {
            boolean found = false;
            for (CoinPolicy.LocalLimit limit : limits) {
                if (MGCSharedModel.myCoin <= limit.limit) {
                    localLimit = limit;
                    found = true;
                    break;
                }
            }
            //超过最大倍数显示最大倍数
            if(!found) {
                localLimit = limits.get(limits.size() - 1);
            }
        }

        return localLimit;
    }

    /**
     * When max exceeds min, the result is a random value from min up to max - 1, for example
     * 10..19 for min 10 and max 20. Otherwise it returns min if min is positive, and 0 if not.
     */
    public final int pickCurrentAward() {
        CoinPolicy.LocalLimit localLimit = currentLimit();

        if(localLimit == null) {
            return 0;
        } else if (localLimit.max_award > localLimit.min_award) {
            return new Random().nextInt(localLimit.max_award - localLimit.min_award) + localLimit.min_award;
        } else if (localLimit.min_award > 0) {
            return localLimit.min_award;
        } else {
            return 0;
        }
    }

    /**
     * Same selection as pickCurrentAward(), but for a given limit.
     */
    public final int pickRandomAward(CoinPolicy.LocalLimit limit) {
        if(limit == null) {
            return 0;
        } else if (limit.max_award > limit.min_award) {
            return new Random().nextInt(limit.max_award - limit.min_award) + limit.min_award;
        } else if (limit.min_award > 0) {
            return limit.min_award;
        } else {
            return 0;
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        updateMetrics(activity, newConfig);
        snapToEdge();
    }

    /**
     * Clearing launched first stops the timer and flushes the last partial tick before anything is
     * computed. When the activity is null or finishing, the method returns and the exit listener
     * is not called.
     */
    @Override
    public void onGameEnd(Activity activity, final ILetoExitListener exitListener) {
        launched = false;
        refreshStopState();

        if(activity == null || activity.isFinishing()) {
            return;
        }

        // In high-coin mode only whole rounds modulo circleCount count; for example, 60000 ms x (6
        // % 4) = 120000. Otherwise it uses the summed round lengths.
        final long timeAdded = (highCoin ? MGCSharedModel.local_timer_time * (finishedCircles % circleCount) : totalTimerTime);

        if(MGCSharedModel.local_timer_logout_show) {
            // Caps the multiple at the configured maximum; for example, 5 rounds with a maximum of
            // 3 give 3.
            int multiple = (finishedCircles >= MGCSharedModel.local_timer_coins_max_multiple ?
                    MGCSharedModel.local_timer_coins_max_multiple : finishedCircles);

            if (multiple > 0) {
                CoinPolicy.LocalLimit localLimit = currentLimit();
                if(localLimit != null) {
                    int rawCoinAdded = pickRandomAward(localLimit);
                    int totalCoinAdded = rawCoinAdded * multiple;
                    int videoRatio = localLimit.video_ratio;
                    IMGCCoinDialogListener coinDialogListener = new IMGCCoinDialogListener() {
                        @Override
                        public void onExit(boolean isMGCActive, int coinAdded) {
                            if(exitListener != null) {
                                exitListener.onExit(timeAdded);
                            }
                        }
                    };

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = MGCDialogUtil.showMGCCoinDialog(activity, null, totalCoinAdded, videoRatio, CoinDialogScene.COIN_FLOAT_REDPAKET, coinDialogListener);
                    // Returning here leaves the exit listener to the dialog callback, so it runs
                    // once.
                    return;
                }
            }
        }

        // 前面如果没触发弹框红包，把时间传出去
        if(exitListener != null) {
            exitListener.onExit(timeAdded);
        }
    }

    /**
     * A null config keeps the previous highCoin value.
     */
    @Override
    public void onGameInfoUpdated(AppConfig appConfig) {
        this.appConfig = appConfig;
        if(appConfig != null) {
            highCoin = appConfig.isHighCoin();
        }
        refreshStopState();
    }

    @Override
    public void onHide() {
        LetoTrace.d(TAG, "onHide");
        hideFloat();
    }

    @Override
    public void onLaunched() {
        launched = true;
        refreshStopState();
    }

    /**
     * Refreshing before saving lets the flushed time land in todayTime before it is written.
     */
    @Override
    public void onPause() {
        paused = true;
        refreshStopState();
        saveTodayTime();
    }

    /**
     * Clears the pause reason, rechecks visibility, reloads today's time from the value saved on
     * pause, refetches coins and resumes an open super dialog. It must not run after destroy(),
     * because the loads use floatView's context.
     */
    @Override
    public void onResume() {
        LetoTrace.d(TAG, "onResume");
        paused = false;
        refreshStopState();
        updateCoinFloat();

        loadTodayTime();

        fetchUserCoin();

        if (superCoinDialog != null && superCoinDialog.isShowing()) {
            superCoinDialog.onResume();
        }
    }

    /**
     * Uses the same conditions as updateCoinFloat() but never hides.
     */
    @Override
    public void onShow() {
        LetoTrace.d(TAG, "onShow");
        if(coinEnabled
                && MGCSharedModel.showCoinFloat
                && MGCSharedModel.todayCoinFloatReceivableCoin > 0
                && MGCSharedModel.local_timer_max_num > 0
                && floatView != null && MGCSharedModel.shouldShowCoinFloat(floatView.getContext())) {
            showFloat();
        }
    }

    /**
     * Each touch clears the idle reason, so the timer resumes if no other reason is active.
     */
    @Override
    public void onTouch() {
        lastTouchTime = System.currentTimeMillis();

        refreshStopState();
    }

    /**
     * Removes the views from their parents, stops all three runnables and dismisses every dialog.
     * Afterwards floatView is null.
     */
    @Override
    public void destroy() {
        if(floatView != null && floatView.getParent() != null) {
            ((ViewGroup)floatView.getParent()).removeView(floatView);
            floatView = null;
        }

        if(tipsLayout != null && tipsLayout.getParent() != null) {
            ((ViewGroup)tipsLayout.getParent()).removeView(tipsLayout);
            tipsLayout = null;
        }
        if(hintLayout != null && hintLayout.getParent() != null) {
            ((ViewGroup)hintLayout.getParent()).removeView(hintLayout);
            hintLayout = null;
        }

        if(handler != null) {
            handler.removeCallbacks(hideHintRunnable);
            handler.removeCallbacks(showIconRunnable);
            handler.removeCallbacks(tickRunnable);
        }

        if (hideCoinDialog != null && hideCoinDialog.isShowing()) {
            hideCoinDialog.dismiss();
        }
        hideCoinDialog = null;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        if(superCoinDialog != null && superCoinDialog.isShowing()) {
            superCoinDialog.dismiss();
        }
        superCoinDialog = null;
    }

    public final boolean isTipsVisible() {
        return tipsLayout != null && tipsLayout.getVisibility() == View.VISIBLE;
    }

    public final void recordToday() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayDay = calendar.get(Calendar.DAY_OF_YEAR);
    }

    // 恢复今日时长
    public final void loadTodayTime() {
        Context context = floatView.getContext();
        long tag = GameUtil.loadLongForCurrentUser(context, "TODAY_TAG");
        if (isSameDay(tag)) {
            todayTime = GameUtil.loadLongForCurrentUser(context, "TODAY_TIME");
        } else {
            todayTime = 0;
        }
    }

    /**
     * Adds the granted coins, zeroes the round and clears collected. The refresh then lets the
     * timer run again from a progress of 0. Finally it refetches coins and posts an EventBus
     * refresh event for subscribers.
     */
    public final void onCoinCollected(int coinAdded) {
        totalCoinAdded += coinAdded;
        MGCSharedModel.todayCoin += coinAdded;
        pendingCoin = 0;
        elapsedTime = 0;
        collected = false;
        refreshStopState();
        progressView.setProgress(0);
        // 重置图片
        if(coinIcon != null) {
            Context context = coinIcon.getContext();
            coinIcon.setImageResource(MResource.getIdByName(context, "R.drawable.leto_coin_anim"));
        }
        fetchUserCoin();
        EventBus.getDefault().post(new DataRefreshEvent());
    }

}
