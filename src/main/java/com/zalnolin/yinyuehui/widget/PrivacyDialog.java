/*
 * Shared singleton that shows a service-agreement and privacy-policy prompt with two tappable
 * titles, a confirm button and a cancel button. Fluent setters store the texts and a callback on
 * the instance, so they carry into later shows. buildAndShow replaces any open dialog, builds
 * spans over the layout's message text, wires the buttons to the callback and sizes the window to
 * 80% of the display width. A cancel records the time so that a new show within 500 ms is ignored.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wanlian.yinyuehui.R;

/**
 * 协议popup
 *
 */
public class PrivacyDialog {
    /**
     * Created lazily by getInstance and shared across the process, which is why stored texts and
     * the callback carry over between shows.
     */
    private static PrivacyDialog instance;
    private String message;//显示消息内容
    private String title = "服务协议和隐私政策";
    private String confirmText;
    private String cancelText;
    private DialogCallback callback;
    private Dialog dialog;

    /**
     * elapsedRealtime of the last cancel tap, 0 until one happens; read by the 500 ms guard in
     * buildAndShow.
     */
    private float lastCancelTime=0;

    public static PrivacyDialog getInstance() {//单例模式获取PrivacyDialog的实例
        // Double-checked creation: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (PrivacyDialog.class) {
                if (instance == null) {
                    instance = new PrivacyDialog();
                }
            }
        }
        return instance;
    }


    public PrivacyDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public void show(Context context) {
        buildAndShow(context);
    }

    public void dismissDialog() {
        // Dropping the reference makes the next buildAndShow build a fresh dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public PrivacyDialog setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void buildAndShow(final Context context) {
        // Closing the previous dialog first keeps at most one on screen.
        dismissDialog();

        //防止取消后快速再次弹出
        if(SystemClock.elapsedRealtime()-lastCancelTime<500){
            // For example, with a cancel at 10,000 ms, a call at 10,300 ms is skipped and a call
            // at 10,600 ms shows.
            return;
        }


        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);//false 不允许点击外部区域取消

        View view = LayoutInflater.from(context).inflate(R.layout.activity_private_dialog, null, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_sava_dialog_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_sava_dialog_message);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_sava_dialog_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_sava_dialog_confirg);

        //点击效果设置
        int serviceStartPosition = tvMessage.getText().toString().indexOf("《服务协议》");
        // Each title spans six characters, brackets included. The second title is taken to start
        // one character after the first ends, at offset +7, and span type 1 or 2 selects the
        // service or privacy callback.
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvMessage.getText().toString());

        ssb.setSpan(new AgreementSpan(context, 1), serviceStartPosition, serviceStartPosition + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AgreementSpan(context, 2), serviceStartPosition + 7, serviceStartPosition + 7 + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(ssb);

        //开始响应点击事件
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        //替换有默认值的字段
        if (!title.isEmpty()) {
            tvTitle.setText(title);
        }
        // 未设置或为空时沿用布局中的文本
        if (message != null && !message.isEmpty()) {
            tvMessage.setText(message);
        }

        if (!cancelText.isEmpty()) {
            tvCancel.setText(cancelText);
        }
        if (!confirmText.isEmpty()) {
            tvConfirm.setText(confirmText);
        }

        view.findViewById(R.id.tv_sava_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel time is recorded before dismissing, so the throttle also covers any
                // immediate re-show triggered from onCancel.
                lastCancelTime=SystemClock.elapsedRealtime();
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves lastCancelTime alone, so a later show is not throttled.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The search key is consumed so it has no effect while the dialog is up.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // A transparent window background lets the inflated layout supply the dialog's look.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With cancelable and cancel-on-outside-touch both off, only the two buttons close the
        // dialog.
        dialog.setCancelable(false);
        // The view is set on the window after show(), replacing the content the AlertDialog
        // installs when first shown.
        dialog.getWindow().setContentView(view);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // For example, a 1080 px wide display gives an 864 px dialog.
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
    }

    public PrivacyDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Hooks for the two title links and the two buttons; every call is skipped while no callback
     * is set.
     */
    public interface DialogCallback {
        void onServiceClick();
        void onPrivacyClick();

        void onConfirm();

        void onCancel();
    }

    /**
     * Clickable title span that draws in red without underline and routes taps by type to the
     * service or privacy hook.
     */
    class AgreementSpan extends ClickableSpan {
        Context context;
        Integer type;

        public AgreementSpan() {
        }

        @Override
        public void onClick(View view) {
            // Any type other than 1 goes to the privacy hook.
            if (callback != null) {
                if (type == 1) {
                    callback.onServiceClick();
                } else {
                    callback.onPrivacyClick();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //链接样式定义
            ds.setColor(ContextCompat.getColor(context, R.color.red));
            ds.setUnderlineText(false);

        }

        public AgreementSpan(Context context, Integer type) {
            this.context = context;
            this.type = type;
        }
    }

}
