/*
 * Shows an about-us screen whose body is HTML text fetched from the server. initViews sets the
 * title, initData finds the text view, and onAfterViews starts a forced request. On success the
 * returned string is rendered as HTML into that view. On failure the server's message is shown as
 * a toast. Both callbacks return the stateful layout to its content state. The screen reuses the
 * message-detail layout and one of its text views.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.Html;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Assigned in initData and written only by loadAboutUs's success callback, so it must be found
     * before that callback runs.
     */
    private TextView contentText;

    @Override
    public void initViews() {
        setTitle("关于我们");
    }

    @Override
    public void initData() {
        contentText = (TextView) findViewById(R.id.tv_ranklist_empty);
    }


    /**
     * Sends the stored user id to aboutme/get under ApiUrls.OTHER_URL and expects a plain string
     * back. isForce and statefulLayout are handed to NetClient unchanged.
     */
    private void loadAboutUs(boolean isForce) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        new NetClient<String>(ApiUrls.OTHER_URL).sendReq("aboutme/get", new TypeToken<String>() {}.getType(), params, new NetCallBack<String>() {
            @Override
            public void onSuccess(String result,String message) {
                statefulLayout.showContent();
                // Html.fromHtml turns server markup into styled text, so tags in the result show
                // as formatting rather than raw text.
                contentText.setText(Html.fromHtml(StringUtil.getValue(result)));
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                // The server's message is shown directly; the content state is restored first so
                // the screen does not stay in a loading state.
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, isForce);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The first load is forced; onAfterViews is the entry point for the request, after the
        // views exist.
        loadAboutUs(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_detail;
    }
}
