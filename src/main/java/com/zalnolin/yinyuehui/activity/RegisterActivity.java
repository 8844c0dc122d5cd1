/*
 * Drives one screen in three modes chosen by the "type" intent extra: 0 registers a new account, 1
 * resets a forgotten password, and 2 binds a phone number. Each mode checks the phone, a six-digit
 * code and a repeated password. It then sends an MD5 hash of phone plus password to its own
 * endpoint under ApiUrls.USER_URL, and on success logs in with the plain password through
 * InterfaceUtil.login. A verification code is requested separately; a successful request disables
 * the code button and runs a 60-second countdown that re-enables it. Modes 0 and 2 also take a
 * location fix and store its city code under AppConfig.KEY_AREA_ID, which the submit methods read
 * back as "areaId".
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.MD5Utils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

    /**
     * Screen mode from the intent: 0 register, 1 password reset, 2 phone binding; any other value
     * leaves the title and button text as the layout gives them and makes the submit button do
     * nothing.
     */
    private int type;

    /**
     * Passed unchanged to InterfaceUtil.login after a successful submit; 0 when the extra is
     * missing.
     */
    private int index;

    private TextView nextButton;

    private TextView getCodeButton;

    private EditText phoneEdit;

    private EditText codeEdit;

    private EditText pwdEdit;

    private EditText pwdAgainEdit;

    /**
     * Created anew by each startLocation call and released in stopAndDestroyLocation; null before
     * the first call and after destroy.
     */
    private AMapLocationClient locationClient;

    /**
     * Counts down 60 000 ms in 1 000 ms steps once a code has been sent, keeping the code button
     * disabled until onFinish.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59 400 ms left shows 59 seconds.
            getCodeButton.setText((millisUntilFinished / 1000) + "秒后可重发");
            getCodeButton.setBackgroundColor(getResources().getColor(R.color.gray_e7));
        }

        @Override
        public void onFinish() {
            // The code button is re-enabled only here; sendVerifyCode disabled it before starting
            // the timer.
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
            cancel();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

        // Both extras default to 0, so an intent without them opens in registration mode.
        type = getIntent().getIntExtra("type", 0);
        index = getIntent().getIntExtra("index", 0);

        nextButton = findViewById(R.id.tvNext);
        getCodeButton = findViewById(R.id.tvGetCode);
        phoneEdit = findViewById(R.id.etPhone);
        codeEdit = findViewById(R.id.etCode);
        pwdEdit = findViewById(R.id.etpwd);
        pwdAgainEdit = findViewById(R.id.etpwdAgain);

        if (0 == type) {
            setTitle("注册");
            nextButton.setText("注册");
            findViewById(R.id.tvNextTips).setVisibility(View.GONE);
            // Location runs only in modes 0 and 2; mode 1 submits whatever area id was stored
            // earlier.
            startLocation();

        } else if (1 == type) {

            setTitle("找回密码");
            nextButton.setText("确认修改");
            // Only the reset mode shows the link that jumps to LoginActivity.
            findViewById(R.id.tvNextTips).setVisibility(View.VISIBLE);

        } else if (2 == type) {

            setTitle("绑定手机号");
            nextButton.setText("绑定手机号");
            findViewById(R.id.tvNextTips).setVisibility(View.GONE);
            startLocation();
        }
    }

    @Override
    public void bindTitlebarClicks() {
        // getCodeButton is dereferenced here, so initData must already have assigned it or this
        // throws a NullPointerException.
        super.bindTitlebarClicks();

        getCodeButton.setOnClickListener(this);
        findViewById(R.id.tvNextTips).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
    }

    @Override
    protected void onRightClick() {
        // The right title-bar action simply closes the screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvNextTips:
                // Opens the login screen and finishes this one, so back does not return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.tvGetCode:
                sendVerifyCode(phoneEdit.getText().toString());
                break;
            // At most one submit method runs because type holds a single value; the third check
            // being a separate if does not change that.
            case R.id.tvNext:
                if (0 == type) {
                    register(phoneEdit.getText().toString(), codeEdit.getText().toString());
                } else if (1 == type) {
                    resetPassword(phoneEdit.getText().toString(), codeEdit.getText().toString());
                }
                if (2 == type) {
                    bindPhone(phoneEdit.getText().toString(), codeEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /*绑定手机号*/
    private void bindPhone(String phone, String code) {
        // Checks run in order and stop at the first failure with a toast: phone non-empty and
        // exactly 11 characters, code non-empty and exactly 6, both password fields non-empty
        // after trimming and equal. Only length is checked, so any 11 characters pass as a phone.
        if (TextUtils.isEmpty(phone)) {

            ToastUtils.show("手机号码不能为空");
            return;
        }

        if (phone.length() != 11) {
            ToastUtils.show("手机号码不正确");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }

        if (code.length() != 6) {
            ToastUtils.show("验证码不正确");
            return;
        }

        String password = pwdEdit.getText().toString().trim();
        String passwordAgain = pwdAgainEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            ToastUtils.show("请输入密码");
            return;
        }

        if (!password.equals(passwordAgain)) {
            ToastUtils.show("两次密码不一致");
            return;
        }

        // The server gets the MD5 of the phone followed by the password, so phone "13800000000"
        // with password "abc" hashes "13800000000abc"; the same password under another phone gives
        // a different hash.
        String md5Password = MD5Utils.getMd5Value(phone + password);
        // Read as last written to shared data; the location listener stores an empty string when
        // its fix is null, and that is sent as is.
        String countryId = MusicApp.getSharedData().getString(AppConfig.KEY_AREA_ID);
        Map<String, Object> params = new HashMap<>();
        // Only binding sends the user id, taken from shared data, so the phone is tied to the
        // stored user.
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("phone", phone);
        params.put("verifyCode", code);
        params.put("areaId", countryId);
        params.put("password", md5Password);

        // Final copies let the anonymous callback reach the phone and the unhashed password, which
        // the login after success needs.
        final String loginName = phone;
        final String rawPassword = password;
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("bindphone", Void.class, params,
                new NetCallBack<Void>() {

                    @Override
                    public void onSuccess(Void data, String msg) {
                        ToastUtils.show(StringUtil.getValue(msg));
                        // Returns the stateful layout to its content view before the login call,
                        // which is handed the same layout.
                        statefulLayout.showContent();

                        loginAfterSuccess(loginName, rawPassword);
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }

                }, statefulLayout, true);
    }

    /*注册/找回密码成功之后直接登录*/
    private void loginAfterSuccess(String loginName, String rawPassword) {
        // Shared by all three submit paths; logs in with the phone as login name and the plain
        // password, passing the entry index on.
        InterfaceUtil.login(RegisterActivity.this, statefulLayout, loginName, rawPassword, index);
    }

    /**
     * Same checks and hashing as bindPhone, but posts to "forgetPwd" without a user id.
     */
    private void resetPassword(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {

            ToastUtils.show("手机号码不能为空");
            return;
        }

        if (phone.length() != 11) {
            ToastUtils.show("手机号码不正确");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }

        if (code.length() != 6) {
            ToastUtils.show("验证码不正确");
            return;
        }

        String password = pwdEdit.getText().toString().trim();
        String passwordAgain = pwdAgainEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            ToastUtils.show("请输入密码");
            return;
        }

        if (!password.equals(passwordAgain)) {
            ToastUtils.show("两次密码不一致");
            return;
        }

        String md5Password = MD5Utils.getMd5Value(phone + password);
        String countryId = MusicApp.getSharedData().getString(AppConfig.KEY_AREA_ID);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifyCode", code);
        params.put("areaId", countryId);
        params.put("password", md5Password);

        final String loginName = phone;
        final String rawPassword = password;
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("forgetPwd", Void.class, params,
                new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void data, String msg) {
                        ToastUtils.show(StringUtil.getValue(msg));
                        statefulLayout.showContent();

                        loginAfterSuccess(loginName, rawPassword);
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }

                }, statefulLayout, true);
    }

    /**
     * Same checks and hashing as the other submit methods, posted to "regedit" with no user id.
     */
    private void register(String phone, String code) {

        if (TextUtils.isEmpty(phone)) {

            ToastUtils.show("手机号码不能为空");
            return;
        }

        if (phone.length() != 11) {
            ToastUtils.show("手机号码不正确");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }

        if (code.length() != 6) {
            ToastUtils.show("验证码不正确");
            return;
        }

        String password = pwdEdit.getText().toString().trim();
        String passwordAgain = pwdAgainEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            ToastUtils.show("请输入密码");
            return;
        }

        if (!password.equals(passwordAgain)) {
            ToastUtils.show("两次密码不一致");
            return;
        }

        String md5Password = MD5Utils.getMd5Value(phone + password);
        String countryId = MusicApp.getSharedData().getString(AppConfig.KEY_AREA_ID);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifyCode", code);
        params.put("areaId", countryId);
        params.put("password", md5Password);

        final String loginName = phone;
        final String rawPassword = password;
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("regedit", Void.class, params,
                new NetCallBack<Void>() {

                    @Override
                    public void onSuccess(Void data, String msg) {
                        ToastUtils.show(StringUtil.getValue(msg));
                        statefulLayout.showContent();

                        loginAfterSuccess(loginName, rawPassword);
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }

                }, statefulLayout, true);
    }

    /**
     * Only the phone is checked here; an empty or non-11-character number stops before any
     * request.
     */
    private void sendVerifyCode(String phone) {
        if (TextUtils.isEmpty(phone)) {

            ToastUtils.show("手机号码不能为空");
            return;
        }

        if (phone.length() != 11) {
            ToastUtils.show("手机号码不正确");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        new NetClient<Void>(ApiUrls.USER_URL).sendReq("sendCode", Void.class, params,
                new NetCallBack<Void>() {

                    @Override
                    public void onSuccess(Void data, String msg) {
                        // The raw server message is shown, while the submit paths pass theirs
                        // through StringUtil.getValue.
                        ToastUtils.show(msg);
                        statefulLayout.showContent();
                        /*开启定时器*/
                        getCodeButton.setEnabled(false);
                        // The button was disabled just before the countdown starts, so no second
                        // request can be fired from it during the 60 seconds.
                        countDownTimer.start();

                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        // A failed send shows no toast here; it only restores the content view,
                        // and the button stays enabled.
                        statefulLayout.showContent();
                    }

                }, statefulLayout, true);
    }

    /*开启定位*/
    private void startLocation() {
        // Built on the application instance rather than the activity.
        locationClient = new AMapLocationClient(MusicApp.getInstance());

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // High-accuracy mode with a 2 000 ms interval, though the listener stops location on its
        // first callback, so one fix is used per start.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                //获取一次定位后即停止
                locationClient.stopLocation();

                // A null fix stores an empty string, so the submit methods then send an empty
                // areaId.
                if (aMapLocation != null) {
                    MusicApp.getSharedData().putString(AppConfig.KEY_AREA_ID, aMapLocation.getCityCode());
                } else {
                    MusicApp.getSharedData().putString(AppConfig.KEY_AREA_ID, "");
                }
            }
        });

        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick from touching the button after the activity is gone; nulling the
        // field makes a repeated call skip this.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Releases the location client whether or not a fix arrived.
        stopAndDestroyLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume in modes 0 and 2 runs startLocation again, refreshing the stored city code.
        if (2 == type || type == 0) {
            startLocation();
        }
    }

    private void stopAndDestroyLocation() {
        // The null check covers mode 1, where location never started.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
