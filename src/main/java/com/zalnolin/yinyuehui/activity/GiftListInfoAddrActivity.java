/*
 * Collects a delivery contact, phone, area and address for the gift whose id comes in the
 * launching intent, and posts them with the stored user id to gift/address on the other-services
 * base. initData reads the gift id and initViews binds the four fields, so both are set before any
 * tap. onClick checks the fields in order and calls saveAddress only when all pass. A successful
 * answer shows a toast and closes the screen; a failure shows the server's message and leaves the
 * typed input for another try.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址: where the gift just exchanged (extra "userGiftId") is sent. The contact, phone, area
 * and address go to gift/address; the screen closes once they are stored.
 */
public class GiftListInfoAddrActivity extends BaseActivity {

    /**
     * Stays null when the "userGiftId" extra is absent; saveAddress puts whatever it holds into
     * the request map unchanged.
     */
    private String userGiftId;
    private EditText nameEdit, phoneEdit, areaEdit, addressEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gift_address;
    }

    @Override
    public void initData() {
        setTitle("收货地址");
        userGiftId = getIntent().getStringExtra("userGiftId");
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_contact_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        areaEdit = (EditText) findViewById(R.id.et_area);
        addressEdit = (EditText) findViewById(R.id.et_address);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles every click first; only the submit view goes on to validation.
        if (v.getId() != R.id.tv_submit) {
            return;
        }
        // Trimming makes a field of only spaces count as empty, and " 13800000000 " becomes 11
        // characters and passes the phone check.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        // The checks stop at the first failure, so one tap shows at most one toast, in field
        // order: name, phone, area, address.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请填写收货人");
        } else if (phone.length() != 11) {
            ToastUtils.show("手机号码不正确");
        } else if (TextUtils.isEmpty(area)) {
            ToastUtils.show("请填写所在地区");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.show("请填写详细地址");
        } else {
            saveAddress(name, phone, area, address);
        }
    }

    private void saveAddress(String name, String phone, String area, String address) {
        Map<String, Object> params = new HashMap<>();
        // The user id is read from the shared data at send time, not when the screen opens.
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("userGiftId", userGiftId);
        params.put("contactName", name);
        params.put("phone", phone);
        params.put("areaName", area);
        params.put("address", address);
        // The answer is parsed as a plain String, which onSuccess does not use.
        new NetClient<String>(ApiUrls.OTHER_URL).sendReq("gift/address", new TypeToken<String>() {
        }.getType(), params, new NetCallBack<String>() {
            @Override
            public void onSuccess(String res, String msg) {
                statefulLayout.showContent();
                ToastUtils.show("提交成功");
                // The screen closes only on success.
                finish();
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                // The failure path keeps the screen open, so the user can correct the fields and
                // tap submit again.
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, statefulLayout, true);
    }
}
