/*
 * Login screen that signs a user in by phone and password or through WeChat, QQ or Weibo via the
 * UMShareAPI SDK. Phone login sends the MD5 of the phone number followed by the password. On
 * success it stores the returned user id and phone in MusicApp's shared data. Intent extras read
 * in initData choose where to go after login, checked in this order: isActivity opens
 * ActivityListActivity, closeOnSuccess just closes this screen, ifFromDetail reopens
 * MusicInfoActivity, and otherwise InterfaceUtil.login receives the tab index. Third-party login
 * first records the platform in loginType. authListener then receives the platform's uid, name and
 * icon and forwards them with that type to thirdPartyLogin, which posts to "other/login".
 */
package com.zalnolin.yinyuehui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.ActivityBean;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.LoginResult;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.MD5Utils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wanlian.yinyuehui.R;
import lib.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity {

    private EditText userNameInput;
    private EditText passwordInput;
    /**
     * Set to 1, 2 or 3 in onClick just before authorization starts, and read later by
     * authListener.onComplete. It therefore always holds the platform of the most recent tap.
     */
    private int loginType;//登录类型
    /**
     * Tab index passed through unchanged to RegisterActivity and InterfaceUtil.login, defaulting
     * to 0.
     */
    private int index;
    private boolean fromDetail;
    private String musicId;
    private boolean closeOnSuccess = false;
    private boolean isActivity = false;
    private String url;
    private ActivityBean activityItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        findViewById(R.id.llQuickWX).setOnClickListener(this);
        findViewById(R.id.llQuickQQ).setOnClickListener(this);
        findViewById(R.id.llQuickWB).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Every extra has a default, so a bare launch of this screen takes the default
        // InterfaceUtil.login path with index 0.
        closeOnSuccess = getIntent().getBooleanExtra("closeLoginSuccess", false);
        index = getIntent().getIntExtra("index", 0);
        fromDetail = getIntent().getBooleanExtra("ifFromDetail", false);
        isActivity = getIntent().getBooleanExtra("isActivity", false);
        musicId = getIntent().getStringExtra("musicId");
        url = getIntent().getStringExtra("url");
        activityItem = getIntent().getParcelableExtra("item");

        userNameInput = (EditText) findViewById(R.id.etUserName);
        passwordInput = (EditText) findViewById(R.id.etUserPass);

        setTitle("登陆");
        titlebar.setRightText("注册");
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. A blank phone, then a length
                // other than exactly 11 characters (a 10-digit number is rejected), then a blank
                // password. Characters are not checked to be digits.
                String phone = userNameInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("手机号码不能为空");
                } else if (phone.length() != 11) {
                    ToastUtils.show("手机号码不正确");
                } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtils.show("密码不能为空");
                } else {
                    doLogin();
                }
            }
        });
        findViewById(R.id.tvForgetPw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity modes used here: 0 is normal registration, 1 is password reset,
                // 2 is phone binding after third-party login.
                intent.putExtra("type", 1);//忘记密码的注册页面
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRightClick() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", 0);//普通注册页面
        startActivity(intent);
    }

    private void doLogin() {
        // Branch order sets priority: isActivity wins over closeOnSuccess, which wins over
        // fromDetail, when several extras are set at once.
        if (isActivity) {
            final String phone = userNameInput.getText().toString();
            String pwd = passwordInput.getText().toString();

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("phone", phone);
            // The plain password is not sent. For phone "13800000000" and password "abc", the MD5
            // of "13800000000abc" is sent, so the server must hash the same concatenation.
            paramsMap.put("password", MD5Utils.getMd5Value(phone + pwd));
            NetClient<String> client = new NetClient<>(ApiUrls.USER_URL);
            client.sendReq("login", String.class, paramsMap, new NetCallBack<String>() {
                @Override
                public void onSuccess(String data, String msg) {
                    statefulLayout.showContent();
                    //登录成功
                    MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, data);
                    MusicApp.getSharedData().putString(AppConfig.KEY_USER_PHONE, phone);

                    Intent intent = new Intent(LoginActivity.this, ActivityListActivity.class);
                    intent.putExtra("url", url);
                    // Reads back the id just stored, so ActivityListActivity receives the value
                    // from this login.
                    intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                    intent.putExtra("item", activityItem);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(BaseResBody model) {
                    statefulLayout.showContent();
                    ToastUtils.show(StringUtil.getValue(model.getMsg()));
                }
            }, statefulLayout, true);
        } else {
            if (closeOnSuccess) {
                // loginByPhone finishes this activity on success, returning to whichever screen
                // opened it.
                loginByPhone(this, statefulLayout, userNameInput.getText().toString(), passwordInput.getText().toString());
            } else {
                if (fromDetail) {//从歌曲详情跳轉來
                    Map<String, Object> paramsMap = new HashMap<>();
                    final String phone = userNameInput.getText().toString();
                    paramsMap.put("phone", phone);
                    // Builds the same phone-plus-password hash as the other phone-login paths,
                    // reading the input fields directly.
                    paramsMap.put("password", MD5Utils.getMd5Value(userNameInput.getText().toString() + passwordInput.getText().toString()));

                    NetClient<String> client = new NetClient<>(ApiUrls.USER_URL);
                    client.sendReq("login", String.class, paramsMap, new NetCallBack<String>() {
                        @Override
                        public void onSuccess(String data, String msg) {
                            statefulLayout.showContent();
                            MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, data);
                            MusicApp.getSharedData().putString(AppConfig.KEY_USER_PHONE, userNameInput.getText().toString());
                            // Broadcasts the login through EventBusFatory before reopening the
                            // song screen with the same musicId.
                            EventBusFatory.loginMsg(true);
                            Intent intent = new Intent(LoginActivity.this, MusicInfoActivity.class);
                            intent.putExtra("musicId", musicId);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(BaseResBody model) {
                            statefulLayout.showContent();
                            ToastUtils.show(StringUtil.getValue(model.getMsg()));
                        }
                    }, statefulLayout, true);
                    // Stops here so InterfaceUtil.login does not send a second login request.
                    return;
                }
                InterfaceUtil.login(this, statefulLayout, userNameInput.getText().toString(), passwordInput.getText().toString(), index);
            }
        }
    }

    /**
     * Static so other screens can reuse it with their own activity and loading layout. On success
     * it saves the id and phone, posts the login event and finishes the given activity. On failure
     * it only shows the server message and leaves the activity open.
     */
    public static void loginByPhone(final Activity activity, final StatefulLayout statefulLayout, final String phone, String pwd) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("password", MD5Utils.getMd5Value(phone + pwd));
        NetClient<String> client = new NetClient<>(ApiUrls.USER_URL);
        client.sendReq("login", String.class, paramsMap, new NetCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                statefulLayout.showContent();
                //登录成功
                MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, data);
                MusicApp.getSharedData().putString(AppConfig.KEY_USER_PHONE, phone);

                EventBusFatory.loginMsg(true);
                activity.finish();
            }

            @Override
            public void onFailure(BaseResBody model) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(model.getMsg()));
            }
        }, statefulLayout, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the platform's result back to UMShareAPI, which is how authorization results
        // reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llQuickWX://微信快速登录
                loginType = 1;
                // Each authorization path shows the loading state first, and every authListener
                // callback except onStart hides it again.
                statefulLayout.showLoading();
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.llQuickQQ://QQ快速登录
                loginType = 2;
                statefulLayout.showLoading();
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.llQuickWB://微博快速登录
                loginType = 3;
                statefulLayout.showLoading();
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK's hold on this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the SDK keep its own state across recreation of this activity.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    //授权登录回调
    UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {//授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {//授权成功的回调
            Logger.logMessage(data);
            statefulLayout.showContent();
            // Missing keys in the platform's data become empty strings, so thirdPartyLogin never
            // sends null values.
            String authId = data.get("uid") != null ? data.get("uid") : "";
            String userName = data.get("name") != null ? data.get("name") : "";
            String imgUrl = data.get("iconurl") != null ? data.get("iconurl") : "";

            thirdPartyLogin(authId, userName, imgUrl, loginType);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {//授权失败的回调
            statefulLayout.showContent();
            Toast.makeText(LoginActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {//授权取消的回调
            statefulLayout.showContent();
            Toast.makeText(LoginActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Sends the platform identity with type 1 (WeChat), 2 (QQ) or 3 (Weibo). It stores the
     * returned user id and the platform user name before checking retCode, so both are saved even
     * when the account still needs a phone binding.
     */
    public void thirdPartyLogin(final String authId, final String userName, final String imgUrl, final int type) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("authId", authId);
        paramsMap.put("userName", userName);
        paramsMap.put("headImg", imgUrl);
        paramsMap.put("type", type);

        statefulLayout.showLoading();

        Logger.logMessage("授权请求参数:" + paramsMap);
        NetClient<LoginResult> client = new NetClient<>(ApiUrls.USER_URL);
        client.sendReq("other/login", LoginResult.class, paramsMap, new NetCallBack<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data, String msg) {
                statefulLayout.showContent();
                // A successful reply without data is shown as the server message, and nothing is
                // stored.
                if (data == null) {
                    ToastUtils.show(StringUtil.getValue(msg));
                } else {
                    MusicApp.getSharedData().putString(AppConfig.KEY_USER_ID, data.getUserId());
                    MusicApp.getSharedData().putString(AppConfig.KEY_USER_NAME, userName);
                    // retCode 1 means the account already has a phone number and can go straight
                    // in. Any other value sends the user to bind one.
                    if (data.getRetCode() == 1) {//已经绑定过了手机号
                        if (isActivity) {
                            Intent intent = new Intent(LoginActivity.this, ActivityListActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("item", activityItem);
                            intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                            startActivity(intent);
                            finish();
                        } else {
                            // Outside the activity flow it posts the login event and opens
                            // HomeActivity on tab 4, leaving this screen in the back stack.
                            EventBusFatory.loginMsg(true);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            intent.putExtra("index", 4);
                            startActivity(intent);
                        }
                    } else {//未绑定过手机号
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("type", 2);//绑定手机号码
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(BaseResBody model) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(model.getMsg()));
            }
        }, statefulLayout, true);
    }
}
