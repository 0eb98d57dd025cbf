/*
 * Runs a phone-number and verification-code login screen. onCreate wires the views: the agreement
 * toggle keeps its checked state as a Boolean in the view tag, the get-code button checks the
 * phone and calls requestLoginCode, and the login button checks agreement, phone and code before
 * calling startLogin. A successful login stores the session data in CommonAppConfig and sets
 * firstLogin and isAgent. It then calls enterHome, which fetches base info and opens the next
 * screen. enterHome also posts RegSuccessEvent, which this activity receives itself to finish.
 * Location permission is requested on every resume.
 */
package com.valvonor.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvonor.common.CommonAppConfig;
import com.valvonor.common.CommonAppContext;
import com.valvonor.common.activity.AbsActivity;
import com.valvonor.common.activity.WebViewActivity;
import com.valvonor.common.bean.UserBean;
import com.valvonor.common.http.HttpCallback;
import com.valvonor.common.utils.LocationUtil;
import com.valvonor.main.R;
import com.valvonor.main.http.MainHttpUtil;
import com.umeng.analytics.MobclickAgent;

import lib.base.util.text.PhoneNumberChecker;
import lib.core.common.AppLinks;
import lib.core.common.http.ResultCallback;
import lib.core.common.utils.PermissionHelper;
import lib.core.common.utils.ToastUtils;
import lib.core.common.utils.DeviceUtils;
import lib.core.feature.event.RegSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  Login
 */

public class CodeLoginActivity extends AbsActivity {

    /**
     * Its tag holds the checked state as a Boolean. It is set to false in onCreate before any
     * click listener can read it, so the casts in the listeners always find a value.
     */
    public ImageView agreementCheck;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView getCodeView;
    /**
     * Runs 60 s in 1 s ticks. It is created in onCreate, restarted by requestLoginCode on success,
     * and cancelled in onDestroy.
     */
    public CountDownTimer countDownTimer;
    /**
     * Both are written in startLogin's success callback before enterHome runs, and read later in
     * enterHome's callback to choose the next screen.
     */
    public boolean firstLogin;
    public boolean isAgent;
    public PermissionHelper permissionHelper;

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TASK removes
     * the activities already in that task, leaving this screen as the only one.
     */
    public static void launch() {
        Intent intent = new Intent(CommonAppContext.sInstance, CodeLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonAppContext.sInstance.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_login;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        agreementCheck = findViewById(R.id.iv_check);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        // getCodeView is assigned further down in onCreate, but these callbacks only run after
        // start(), which needs a click on that view. Ticks show whole seconds by integer division
        // (59,400 ms left shows "59S") and keep the button unclickable; onFinish restores the text
        // and clickability.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText((millisUntilFinished / 1000) + "S");
                getCodeView.setClickable(false);
            }

            @Override
            public void onFinish() {
                getCodeView.setText("获取验证码");
                getCodeView.setClickable(true);
            }
        };
        agreementCheck.setTag(false);
        agreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag and the image together, so the drawable always matches the state
                // read at login.
                boolean check = (boolean) agreementCheck.getTag();
                if (check) {
                    agreementCheck.setImageResource(R.drawable.agreement_uncheck);
                    agreementCheck.setTag(false);
                } else {
                    agreementCheck.setImageResource(R.drawable.agreement_checked);
                    agreementCheck.setTag(true);
                }
            }
        });
        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.forward(mContext, AppLinks.userAgreementUrl, false, true);
            }
        });
        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.forward(mContext, AppLinks.privacyUrl, false, true);
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: agreement, non-empty phone, phone format, non-empty
                // code. The first failure shows a toast and stops, so startLogin only runs with
                // all four satisfied.
                boolean check = (boolean) agreementCheck.getTag();
                if(!check){
                    ToastUtils.show("请先同意用户协议和隐私政策");
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtils.show("请先输入手机号码");
                    return;
                }
                if (!PhoneNumberChecker.isValid(phoneInput.getText().toString())) {
                    ToastUtils.show("手机号码格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.show("请先输入验证码");
                    return;
                }
                startLogin();
            }
        });
        getCodeView = findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting a code checks only the phone and does not require the agreement to be
                // checked.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastUtils.show("请先输入手机号码");
                    return;
                }
                if (!PhoneNumberChecker.isValid(phoneInput.getText().toString())) {
                    ToastUtils.show("手机号码格式不正确");
                    return;
                }
                requestLoginCode();
            }
        });
        // Needed for onRegSuccessEvent to receive the event that enterHome posts; undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    public final void requestLocationPermission() {
        // Asks PermissionHelper for coarse location, handing it a Runnable that starts
        // LocationUtil's location updates.
        permissionHelper.requestPermissions(
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                new Runnable() {
                    @Override
                    public void run() {
                        LocationUtil.getInstance().startLocation();
                    }
                }
        );
    }

    /**
     * Sends the phone text as it is when this runs. On success (code 0), cancel followed by start
     * restarts the countdown at 60 s, even if one was already running.
     */
    public final void requestLoginCode() {
        // The phone text is read when the request is sent, so later edits do not change this
        // request.
        MainHttpUtil.getLoginCode(phoneInput.getText().toString(), new HttpCallback() {
            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // cancel() then start() restarts a countdown that is already running from 60 s
                // instead of letting it continue.
                if (code == 0 && countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
                // The server message is shown on every success callback, including ones with a
                // non-zero code.
                ToastUtils.show(msg);
            }
        });
    }

    public final void startLogin() {
        // Sends the phone, the code and this device's id.
        MainHttpUtil.loginByCode(phoneInput.getText().toString(), codeInput.getText().toString(),
                DeviceUtils.getDeviceId(mContext),
                new HttpCallback() {
                    @Override
                    public void onError() {
                        super.onError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // info[0] must be a JSON object with id, token, agentcode, is_login,
                        // isagent and a nested mall_token object holding token and expires_time.
                        if (code == 0 && info.length > 0) {
                            JSONObject obj = JSON.parseObject(info[0]);
                            String uid = obj.getString("id");
                            String token = obj.getString("token");
                            String agentcode = obj.getString("agentcode");
                            // getBooleanValue reads a missing is_login as false, which counts as a
                            // first login.
                            firstLogin = !obj.getBooleanValue("is_login");
                            // Only the exact value 1 marks an agent; 0, other numbers or a missing
                            // key give false.
                            isAgent = obj.getIntValue("isagent") == 1;
                            JSONObject mallObject = obj.getJSONObject("mall_token");
                            String mallToken = mallObject.getString("token");
                            String expires = mallObject.getString("expires_time");
                            // Saved before enterHome so that the base-info request and the next
                            // screens see the new session.
                            CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
                            CommonAppConfig.getInstance().setMallInfo(expires, mallToken, true);
                            CommonAppConfig.getInstance().setAgentcode(agentcode, true);
                            enterHome();
                            // Reports the sign-in to analytics with the provider "phone" and the
                            // user id.
                            MobclickAgent.onProfileSignIn("phone", uid);
                        }
                        ToastUtils.show(msg);
                    }
                });
    }

    public final void enterHome() {
        // Navigates only when a non-null UserBean comes back. Otherwise the user stays on this
        // screen with no message.
        MainHttpUtil.getBaseInfo(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean u) {
                if (u != null) {
                    if (firstLogin) {
                        FirstLoginActivity.forward(mContext);
                    } else {
                        MainActivity.forward(mContext, isAgent);
                    }
                    // This activity is subscribed, so posting here makes it finish itself after
                    // the next screen is started.
                    EventBus.getDefault().post(new RegSuccessEvent());

                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick touches views after destroy. The two pending
        // requests are then cancelled by their tags and location updates are stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        MainHttpUtil.cancel("loginGetCode");
        MainHttpUtil.cancel("loginByCode");
        LocationUtil.getInstance().stopLocation();
    }

    /**
     * Delivered on the main thread, where finish() must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegSuccessEvent(RegSuccessEvent e) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission dialog.
        requestLocationPermission();
    }
}
