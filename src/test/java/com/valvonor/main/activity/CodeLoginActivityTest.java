/*
 * Robolectric tests for the code login screen, each against a fresh LocalServer whose URL is set
 * in CommonAppConfig before the screen opens. server.hits records each requested path, so an empty
 * list proves a validation failure never reached the network. Replies come back on a worker thread
 * and are posted to the main looper, so await alternates short sleeps with looper runs until a
 * condition holds. Every opened controller is recorded so tearDown can destroy the activities
 * still alive before stopping the server.
 */
package com.valvonor.main.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvonor.common.CommonAppConfig;
import com.valvonor.common.activity.WebViewActivity;
import com.valvonor.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeLoginActivityTest {
    /**
     * Every screen this test opened, including second logins, kept so tearDown can end each one.
     */
    private final List<ActivityController<CodeLoginActivity>> controllers = new ArrayList<>();
    private LocalServer server;
    private String base;
    private Application app;
    private CodeLoginActivity screen;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        base = server.start();
        CommonAppConfig.getInstance().setServerUrl(base);
        app = RuntimeEnvironment.getApplication();
        screen = open();
    }

    @After
    public void tearDown() {
        for (ActivityController<CodeLoginActivity> c : controllers) {
            // Skips activities a test already destroyed itself, such as the one in the location
            // test.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        server.stop();
    }

    private CodeLoginActivity open() {
        ActivityController<CodeLoginActivity> c = Robolectric.buildActivity(CodeLoginActivity.class).setup();
        controllers.add(c);
        // This also leaves the next-started queue empty, so later checks see only what login or a
        // link starts.
        shadowOf(app).clearNextStartedActivities(); // the location permission request
        return c.get();
    }

    private void type(CodeLoginActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    /** Lets the worker thread answer, running posted callbacks, until done (or 3 s). */
    private void await(BooleanSupplier done) throws InterruptedException {
        // With no condition it waits a fixed 50 rounds (about 0.5 s) so late replies can arrive.
        // Otherwise it waits up to 300 rounds (about 3 s), stopping as soon as the condition
        // holds.
        for (int i = 0; i < (done == null ? 50 : 300) && (done == null || !done.getAsBoolean()); i++) {
            // The sleep gives the worker thread time to answer, and the idle runs any callbacks it
            // has posted.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private String tapForToast(CodeLoginActivity s, int id) throws InterruptedException {
        // Counting first lets the wait end on a new toast rather than one already shown.
        int before = ShadowToast.shownToastCount();
        s.findViewById(id).performClick();
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks a code for the phone, types it in and taps login; returns the next screen. */
    private Intent logIn(CodeLoginActivity s, String phone) throws InterruptedException {
        type(s, R.id.et_phone, phone);
        String sent = tapForToast(s, R.id.tv_get_code);
        // The sent-code toast ends in the six-digit code, as the pattern in the countdown test
        // shows.
        type(s, R.id.et_code, sent.substring(sent.length() - 6));
        assertEquals("登录成功", tapForToast(s, R.id.tv_login));
        // The next screen starts after the success toast, so it is waited for separately.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private int imageOf(ImageView view) {
        // The resource id the shown drawable came from tells the checked image from the unchecked
        // one.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void agreementCheckTogglesAndGatesLogin() {
        ImageView check = screen.findViewById(R.id.iv_check);
        assertEquals(R.drawable.agreement_uncheck, imageOf(check));
        type(screen, R.id.et_phone, "13812345678");
        type(screen, R.id.et_code, "123456");
        // Login refuses to proceed while the agreement box is unchecked, even with a phone and
        // code filled in.
        screen.findViewById(R.id.tv_login).performClick();
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        check.performClick();
        assertEquals(R.drawable.agreement_checked, imageOf(check));
        check.performClick();
        assertEquals(R.drawable.agreement_uncheck, imageOf(check));
        // Neither the refusal nor the toggles sent any request.
        assertTrue(server.hits.isEmpty());
    }

    @Test
    public void getCodeChecksPhoneThenCountsDown() throws Exception {
        TextView getCode = screen.findViewById(R.id.tv_get_code);
        // An empty phone fails first, and a badly formatted number fails next. Neither reaches the
        // server.
        getCode.performClick();
        assertEquals("请先输入手机号码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_phone, "12812345678");
        getCode.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.hits.isEmpty());

        type(screen, R.id.et_phone, "13812345678");
        assertTrue(tapForToast(screen, R.id.tv_get_code).matches("验证码已发送：\\d{6}"));
        // The countdown starts at 60: after 18 s it shows 42S and is not clickable, and after 42 s
        // more it resets and is clickable again.
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        assertEquals("42S", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        ShadowLooper.idleMainLooper(42, TimeUnit.SECONDS);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void loginSavesInfoAndOpensNextScreen() throws Exception {
        screen.findViewById(R.id.iv_check).performClick();
        type(screen, R.id.et_phone, "19912345678");
        screen.findViewById(R.id.tv_login).performClick();
        // With a phone but no code, login stops at the code check.
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());

        Intent first = logIn(screen, "19912345678");
        // A first login opens FirstLoginActivity and finishes the login screen.
        assertEquals(FirstLoginActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences(CommonAppConfig.PREFS_NAME, 0);
        // Each of these login values must be saved in the app preferences.
        for (String key : new String[]{"uid", "token", "mall_token", "mall_expires_time", "agentcode"}) {
            assertNotNull(key, prefs.getString(key, null));
        }
        // After login the screen fetches base info by uid.
        assertTrue(server.hits.stream().anyMatch(hit -> hit.startsWith("/api/user/baseInfo?uid=")));
        // the analytics sign-in, kept by umeng in its own preferences
        SharedPreferences umeng = app.getSharedPreferences("mobclick_agent_user_" + app.getPackageName(), 0);
        // The analytics sign-in is written asynchronously, so it is waited for before comparing.
        await(() -> umeng.contains("au_u"));
        assertEquals(prefs.getString("uid", null), umeng.getString("au_u", null));

        // The same agent again: not a first login, so the home screen, told it is an agent.
        CodeLoginActivity again = open();
        again.findViewById(R.id.iv_check).performClick();
        Intent home = logIn(again, "19912345678");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_IS_AGENT, false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() throws Exception {
        screen.findViewById(R.id.iv_check).performClick();
        type(screen, R.id.et_phone, "13812345678");
        tapForToast(screen, R.id.tv_get_code);
        // A five-digit code is rejected by the server, whose message is shown as the toast.
        // Nothing starts, the screen stays open and no token is saved.
        type(screen, R.id.et_code, "12345");
        assertEquals("验证码错误", tapForToast(screen, R.id.tv_login));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertNull(app.getSharedPreferences(CommonAppConfig.PREFS_NAME, 0).getString("token", null));
    }

    @Test
    public void unreachableServerLeavesGetCodeReady() throws Exception {
        // With the server down, asking for a code shows no toast and starts no countdown, so the
        // button stays ready.
        server.stop();
        type(screen, R.id.et_phone, "13812345678");
        screen.findViewById(R.id.tv_get_code).performClick();
        await(null);
        TextView getCode = screen.findViewById(R.id.tv_get_code);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        List<String> loaded = new ArrayList<>();
        // Each link starts WebViewActivity. Building that activity from the started intent shows
        // which URL it loads.
        for (int id : new int[]{R.id.tv_user_agreement, R.id.tv_privacy}) {
            screen.findViewById(id).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            loaded.add(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        assertEquals(List.of(base + "/page/user_agreement", base + "/page/privacy"), loaded);
    }

    @Test
    public void resumeAsksLocationAndDestroyStopsItAndRequests() throws Exception {
        // setup already asked for coarse location, but no location listener exists until the
        // permission is granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        LocationManager manager = app.getSystemService(LocationManager.class);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());

        screen.findViewById(R.id.iv_check).performClick();
        type(screen, R.id.et_phone, "13812345678");
        type(screen, R.id.et_code, "123456");
        // Both requests are in flight when the activity is destroyed. Destroying removes the
        // location listener, and replies arriving afterwards show no toast.
        screen.findViewById(R.id.tv_get_code).performClick();
        screen.findViewById(R.id.tv_login).performClick();
        controllers.get(0).pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        await(null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
