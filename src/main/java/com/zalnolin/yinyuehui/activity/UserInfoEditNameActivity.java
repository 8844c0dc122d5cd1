/*
 * Edits the nickname. The current name arrives in the "name" extra, fills the edit field, and is
 * saved with the title bar's right-hand "保存" button. Empty input is refused with a toast.
 * Otherwise the name goes to username/update and, on success, is returned under the same "name"
 * key with RESULT_OK before the screen closes; UserInfoEditActivity reads that key. On failure the
 * screen stays open and shows the server message.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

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

public class UserInfoEditNameActivity extends BaseActivity {

    private EditText nameEdit;
    /**
     * Used only to seed the edit field; the saved value is always read from the field.
     */
    private String originalName;


    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("昵称");
        titlebar.setRightText("保存");
        Intent intent = getIntent();
        originalName = intent.getStringExtra("name");
        // The field reuses the etUserSign id, resolved within this screen's own layout.
        nameEdit = (EditText) findViewById(R.id.etUserSign);
        nameEdit.setText(StringUtil.getValue(originalName));
        // Puts the cursor after the existing name.
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
    }


    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Only a zero-length entry is rejected here; the check runs before any request is sent.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.show("昵称不能为空");
            return;
        }
        updateUserName(nameEdit.getText().toString());
    }


    /**
     * Returns without a result when no user id is stored, leaving the screen open. userName is
     * final so the callback hands back exactly the value that was sent.
     */
    private void updateUserName(final String userName) {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("userName", userName);
        NetClient<Void> request = new NetClient<Void>(ApiUrls.USER_URL);
        statefulLayout.showLoading();
        request.sendReq("username/update", Void.class, params
                , new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        Intent intent = new Intent();
                        intent.putExtra("name", userName);
                        // The result is set before finish so the caller receives it in
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_edit_name;
    }
}
