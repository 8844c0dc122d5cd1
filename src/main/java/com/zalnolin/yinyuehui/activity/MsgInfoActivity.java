/*
 * Shows the text of one message or one help entry, chosen by the intent extra "type" (1 or 2,
 * default 1). That value sets the title in initViews and picks the request in onAfterViews. Both
 * requests go to the OTHER_URL service with the stored user id, and the id extra is sent under
 * "msgId" for messages and "hId" for help. The returned string is shown in contentView, and any
 * other type value loads nothing. msgId and msgType are assigned in initViews and read in
 * onAfterViews, so initViews must run first.
 */
package com.zalnolin.yinyuehui.activity;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MsgInfoActivity extends BaseActivity {

    private TextView contentView;
    /**
     * One id extra serves both modes, whatever its key name suggests.
     */
    private String msgId;
    private int msgType;//1：消息 2：帮助

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_detail;
    }

    @Override
    public void initViews() {
        msgId = getIntent().getStringExtra("msgId");
        msgType = getIntent().getIntExtra("type", 1);
        if (1 == msgType) {
            setTitle("消息详情");
        } else if (2 == msgType) {
            setTitle("帮助详情");
        }
    }

    @Override
    public void initData() {
        // The text view reused from the layout displays the body returned by either request.
        contentView = (TextView) findViewById(R.id.tv_ranklist_empty);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        if (1 == msgType) {
            // The first argument is passed to NetClient as the first-load flag. This screen loads
            // only once, so it is always true.
            loadMsgInfo(true);
        } else if (2 == msgType) {
            loadHelpInfo(true);
        }
    }

    private void loadHelpInfo(boolean first) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // Help entries use the key "hId", while messages use "msgId" for the same id value.
        params.put("hId", msgId);

        NetClient<String> client = new NetClient<>(ApiUrls.OTHER_URL);
        Type type = new TypeToken<String>() {
        }.getType();
        client.sendReq("help/info", type, params, new NetCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                statefulLayout.showContent();
                // StringUtil.getValue is applied before display, so the body is written through it
                // rather than as received.
                contentView.setText(StringUtil.getValue(data));
            }

            @Override
            public void onFailure(BaseResBody model) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(model.getMsg()));
            }
        }, statefulLayout, first);
    }

    /**
     * 查看消息详情
     */
    private void loadMsgInfo(boolean first) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("msgId", msgId);

        NetClient<String> client = new NetClient<>(ApiUrls.OTHER_URL);
        Type type = new TypeToken<String>() {
        }.getType();
        client.sendReq("msg/info", type, params, new NetCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                statefulLayout.showContent();
                contentView.setText(StringUtil.getValue(data));
            }

            @Override
            public void onFailure(BaseResBody model) {
                statefulLayout.showContent();
                // A failure keeps whatever text was already shown and only reports the server's
                // message.
                ToastUtils.show(StringUtil.getValue(model.getMsg()));
            }
        }, statefulLayout, first);
    }

}
