/*
 * Collects user feedback and posts it. A counter shows the typed length against 200. Submitting
 * rejects empty text and needs a stored user id. The text is sent with that id to "opinion/put",
 * and on success the form is cleared and the screen closed.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */

public class SuggestActivity extends BaseActivity {
    private EditText contentInput;
    private TextView countView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("意见反馈");
        countView = findViewById(R.id.tvNum);
        contentInput = findViewById(R.id.etContent);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, so 35 characters give "35/200". The 200 is
                // only displayed here.
                countView.setText(s.toString().length() + "/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSubmit: {
                // Empty text is refused with a toast before any request is made.
                if (TextUtils.isEmpty(contentInput.getText().toString())) {
                    ToastUtils.show("反馈内容不能为空");
                    return;
                }
                submitOpinion(contentInput.getText().toString());
            }
            break;
            default:
                break;
        }
    }

    private void submitOpinion(String content) {
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        // Without a stored user id the method returns with no request and no message.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("opinion", content);
        NetClient<Void> client = new NetClient<>(ApiUrls.OTHER_URL);
        // The loading state is shown before the request, and both callbacks restore the content
        // view.
        statefulLayout.showLoading();
        // The response body is read as Void, so only the message is used and shown in a toast.
        client.sendReq("opinion/put", Void.class, params,
                new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        contentInput.setText("");
                        ToastUtils.show(StringUtil.getValue(msg));
                        // The screen closes after the success toast is queued.
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, false);
    }
}
