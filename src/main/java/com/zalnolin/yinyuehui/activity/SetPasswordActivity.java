/*
 * Lets the user choose a password after phone verification, then submits it and logs in. The phone
 * and verification code come from the launching intent. The "type" extra (0 set, 1 reset) only
 * changes the title and button text. Tapping the button checks the two fields, then sends an MD5
 * of phone plus password, together with the code and the stored area id, to the "regedit"
 * endpoint. On success it logs in with the plain password.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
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

/**设置或重置密码*/
public class SetPasswordActivity extends BaseActivity {

  private String phone;
  private String verifyCode;
  /**
   * Any value other than 0 or 1 leaves the default title and button text. Both types submit to the
   * same endpoint.
   */
  private int pageType; //界面类型：0.设置密码，1.重置密码

  private EditText etSet, etSetAgain;
  private TextView tvSet;

  @Override
  public int getLayoutId() {
    return R.layout.activity_set_password;
  }

  @Override
  public void initViews() {
    phone = getIntent().getStringExtra("phone");
    verifyCode = getIntent().getStringExtra("code");
  }

  @Override
  public void initData() {
    pageType = getIntent().getIntExtra("type", 0);

    tvSet = (TextView) findViewById(R.id.tvSet);
    etSet = (EditText) findViewById(R.id.etSet);
    etSetAgain = (EditText) findViewById(R.id.etSetAgain);

    if (0 == pageType) {
      setTitle("设置密码");
      tvSet.setText("完成注册");
    } else if (1 == pageType) {
      setTitle("重置密码");
      tvSet.setText("完成重设");
    }

  }

  @Override
  public void bindTitlebarClicks() {
    super.bindTitlebarClicks();
    findViewById(R.id.tvSet).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //提交
        submitPassword();
      }
    });
  }


  //提交密码
  private void submitPassword() {
    String password = etSet.getText().toString().trim();
    String passwordAgain = etSetAgain.getText().toString().trim();

    // Both fields are trimmed first, so whitespace-only input counts as empty and leading or
    // trailing spaces are never part of the password.
    if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordAgain)) {
      if (!password.equals(passwordAgain)) {
        ToastUtils.show("两次密码不一致");
        return;
      }

      // The hash covers the phone concatenated with the password, e.g. phone "X" and password "Y"
      // hash "XY", so the same password gives a different hash for another phone.
      final String md5 = MD5Utils.getMd5Value(phone + password);
      String areaCode = MusicApp.getSharedData().getString(AppConfig.KEY_AREA_ID);

      Map<String, Object> reqParamMap = new HashMap<>();
      reqParamMap.put("phone", phone);
      reqParamMap.put("verifyCode", verifyCode);
      reqParamMap.put("areaId", areaCode);
      reqParamMap.put("password", md5);

      new NetClient<Void>(ApiUrls.USER_URL).sendReq("regedit", Void.class, reqParamMap, new NetCallBack<Void>() {
        @Override
        public void onFailure(BaseResBody error) {
          statefulLayout.showContent();
          ToastUtils.show(StringUtil.getValue(error.getMsg()));
        }

        @Override
        public void onSuccess(Void baseRes, String msg) {
          ToastUtils.show(StringUtil.getValue(msg));

          // After the loading view is dismissed, login uses the trimmed plain password rather than
          // the hash sent to the server.
          statefulLayout.showContent();

          // 成功后
          loginAfterRegister(phone, password);

        }
      }, statefulLayout, true);

    } else {
      ToastUtils.show("请输入密码");
    }
  }

  /**
   * 注册成功，自动登录，相当于用户登录一样。
   * @param phone String
   */
  private void loginAfterRegister(String phone, String pwd) {
    InterfaceUtil.login(this, statefulLayout, phone, pwd, 1);
  }

}
