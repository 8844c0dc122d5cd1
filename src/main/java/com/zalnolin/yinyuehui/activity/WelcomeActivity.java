/*
 * Acts as the entry gate: initViews checks a stored agreement flag and either goes straight to
 * HomeActivity or shows the privacy dialog. Agreeing saves the flag and goes home, and refusing
 * closes the app's activities. The dialog's two links open WebViewNewActivity with a title and
 * page address. The screen runs full screen without a title bar and ignores the back key, so only
 * the dialog's buttons can leave it.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;


import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.widget.PrivacyDialog;
import com.wanlian.yinyuehui.R;

public class WelcomeActivity extends BaseActivity
{

    /**
     * Preference key for the stored agreement flag.
     */
    public static String agreeKey = "isAgree";
    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen, so back from home does not return here.
        finish();
    }

    @Override
    public void onAfterViews() {
    }

    @Override
    public void initViews()
    {
        checkAgreement();
    }

    @Override
    public void initData()
    {
        setTitlebarVisible(false);//设置顶部不显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
    }

    @Override
    public void bindTitlebarClicks()
    {
        super.bindTitlebarClicks();

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_welcome;
    }

    public boolean isAgreed() {
        // Defaults to false, so the dialog shows on first launch or after the preference is
        // cleared.
        return PreferenceHelper.getInstance().getBoolean(agreeKey, false);
    }

    public void checkAgreement() {
        if (isAgreed()) {
            goHome();
        } else {
            showPrivacyDialog();
        }
    }

    public void showPrivacyDialog() {
        PrivacyDialog.getInstance().setMessage("")
                .setConfirmText("同意")
                .setCancelText("退出应用")
                .setCallback(new PrivacyDialog.DialogCallback() {

                    @Override
                    public void onConfirm() {
                        // The flag is saved before leaving, so later launches skip the dialog.
                        PreferenceHelper.getInstance().put(agreeKey, true);
                        goHome();
                    }

                    @Override
                    public void onPrivacyClick() {
                        Intent intent = new Intent(WelcomeActivity.this, WebViewNewActivity.class);
                        intent.putExtra("title","隐私政策");
                        intent.putExtra("url","http://docs.example/privacy.html");
                        startActivity(intent);
                    }
                    @Override
                    public void onServiceClick() {
                        Intent intent = new Intent(WelcomeActivity.this, WebViewNewActivity.class);
                        intent.putExtra("title","服务协议");
                        intent.putExtra("url","http://docs.example/terms.html");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // finishAffinity closes this activity and the ones below it in the task,
                        // which exits the app.
                        finishAffinity();
                    }
                })
                .show(this);
    }

    public void showMessage(CharSequence message) {
        // Converts the message to a String and shows it with ToastUtils.
        ToastUtils.show(message.toString());
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key is swallowed on the welcome screen
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the back key so the screen cannot be dismissed without a
            // choice.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
