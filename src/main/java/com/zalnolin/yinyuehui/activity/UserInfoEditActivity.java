/*
 * Shows the signed-in user's profile and lets them change name, sex, avatar, city and signature,
 * each through its own request to the user service. loadUserInfo fills the views once they exist.
 * Sex, city and avatar updates then rewrite only their own view on success. The name is edited in
 * UserInfoEditNameActivity and comes back through onActivityResult under nameRequestCode. An
 * avatar change takes two steps: the chosen file is uploaded, the returned imgPath is kept in
 * headImgPath, and only then does updateHeadImg save it to the profile. Each read or update keyed
 * by user id returns without sending when no user id is stored.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lib.actionsheet.dialog.ActionSheetDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.User;
import com.zalnolin.yinyuehui.util.RegisterProvienceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UserInfoEditActivity extends BaseActivity {

    /**
     * Request code that matches the nickname editor's result in onActivityResult; it must differ
     * from imgRequestCode so the two results are not confused.
     */
    private int nameRequestCode = 110;
    /**
     * Request code passed to the image selector; its result is read back in onActivityResult.
     */
    private int imgRequestCode = 888;
    /**
     * Server path from the last successful upload, which updateHeadImg sends and then loads into
     * the avatar. It starts empty, and an upload response without imgPath leaves the previous
     * value in place.
     */
    private String headImgPath = "";
    private CircleImageView avatarView;
    /**
     * Adapter the image selector calls to draw its thumbnails; it hands each path to Glide.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }

    };
    /**
     * Province names for the picker's first column; refilled on every city-row click.
     */
    private ArrayList<String> provinceList = new ArrayList<>();
    /**
     * Parallel to provinceList: entry i holds the city names of province i, as setPicker pairs
     * them.
     */
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();
    /**
     * Lines of the city_info resource, each split on a comma into code (index 0) and name (index
     * 1); used to turn a picked city name into the code sent as areaId.
     */
    private ArrayList<String> cityInfoList = new ArrayList<String>();


    @Override
    public void initViews() {
        // The resource array is loaded once here, so the lookup in showCityPicker needs no further
        // resource access.
        String[] strings = this.getResources().getStringArray(R.array.city_info);
        cityInfoList = new ArrayList<String>(Arrays.asList(strings));
    }

    @Override
    public void initData() {
        setTitle("用户信息");
        // The avatar view is cached because the async load and upload callbacks draw into it.
        avatarView = ((CircleImageView) findViewById(R.id.civUserImg));
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The profile is fetched only after the views exist, because fillUserInfo writes straight
        // into them.
        loadUserInfo();
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // All of these rows are handled in onClick below, keyed by view id.
        findViewById(R.id.rlUserName).setOnClickListener(this);
        findViewById(R.id.rlUserSex).setOnClickListener(this);
        findViewById(R.id.rlUserHeadIcon).setOnClickListener(this);
        findViewById(R.id.rlUserCity).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nickname result replaces the label only on RESULT_OK with a non-empty name, so backing
        // out of the editor keeps the old text.
        if (this.nameRequestCode == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        TextView textView = (TextView) findViewById(R.id.tvUserName);
                        textView.setText(StringUtil.getValue(name));
                    }
                }
            }
        }

        if (requestCode == this.imgRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The selector returns its picks under "result". Each path is uploaded in
                    // turn, and each successful upload triggers its own profile update.
                    ArrayList<String> pathList = data.getStringArrayListExtra("result");
                    for (String path : pathList) {
                        uploadImage(path);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rlUserSex:
                showSexDialog();
                break;
            case R.id.rlUserHeadIcon:
                showAvatarDialog();
                break;
            case R.id.rlUserCity:
                // The province and city lists are rebuilt synchronously on every click, and the
                // loading view is shown around that work before the picker opens.
                statefulLayout.showLoading("请稍等");
                provinceList = RegisterProvienceUtil.getAllProvicece();
                cityList = RegisterProvienceUtil.getAllCityInfo();
                statefulLayout.showContent();
                showCityPicker();
                break;
            case R.id.rlUserName:
                Intent intent = new Intent(this, UserInfoEditNameActivity.class);
                TextView textView = (TextView) findViewById(R.id.tvUserName);
                // The current label is passed along so the editor starts with the existing
                // nickname.
                intent.putExtra("name", textView.getText().toString());
                startActivityForResult(intent, this.nameRequestCode);
                break;
            case R.id.tvSubmit:
                EditText edittext = (EditText) findViewById(R.id.etUserSign);
                // Submit saves only the signature; sex, city, avatar and name are saved as soon as
                // each is changed.
                updateDesc(edittext.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    /**
     * Sheet that maps "男" to sex 1 and "女" to sex 0; updateSex sends the value and relabels the
     * row only on success.
     */
    private void showSexDialog() {
        new ActionSheetDialog(this)
                .builder()
                .setTitle("修改性别")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updateSex(1);
                    }
                })
                .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        updateSex(0);
                    }
                })
                .show();
    }

    /**
     * Both sheet items open the same selector; it includes a camera entry because needCamera is
     * true.
     */
    private void showAvatarDialog() {
        new ActionSheetDialog(this)
                .builder()
                .setTitle("修改头像")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openImagePicker();
                    }
                })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openImagePicker();
                    }
                })
                .show();
    }

    // 打开图片选择器选择新头像
    private void openImagePicker() {
        // Single selection with a square crop to 200×200. The cropped path comes back to
        // onActivityResult under imgRequestCode.
        ImgSelConfig config = new ImgSelConfig.Builder(UserInfoEditActivity.this, imageLoader)
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.mipmap.back)
                .title("修改头像")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(9)
                .allImagesText("图片")
                .build();
        ImgSelActivity.startActivity(UserInfoEditActivity.this, config, imgRequestCode);
    }

    /**
     * Two-column picker: options1 indexes provinceList and options2 indexes the city list of that
     * province. The picked city name is mapped to its code before updateArea is called.
     */
    private void showCityPicker() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Example: options1 = 2 and options2 = 0 pick the first city of the third
                // province, read from cityList, not from provinceList.
                String nameStr = cityList.get(options1).get(options2);
                Toast.makeText(UserInfoEditActivity.this, nameStr, Toast.LENGTH_SHORT).show();
                String code = "";
                // Linear scan over every line. A line "c,n" splits to ["c","n"] and matches when n
                // equals the picked name. If several lines match, the last one wins; if none
                // match, code stays "".
                for (String cityInfo : cityInfoList) {
                    String[] codeAndName = cityInfo.split(",");
                    if (codeAndName[1].equals(nameStr)) {
                        code = codeAndName[0];
                    }
                }
                updateArea(code, nameStr);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(provinceList, cityList);
        pvOptions.show();
    }

    /**
     * Fetches the profile from the "my" endpoint by user id. A non-null user is written into the
     * views, and a failure shows the server message. Both paths return the layout to its content
     * state.
     */
    private void loadUserInfo() {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient<User> request = new NetClient<User>(ApiUrls.USER_URL);
        request.sendReq("my", User.class, params
                , new NetCallBack<User>() {
                    @Override
                    public void onSuccess(User user, String msg) {
                        statefulLayout.showContent();
                        if (user == null) {
                            return;
                        }
                        fillUserInfo(user);
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

    /**
     * Each text field goes through StringUtil.getValue before display. The avatar is loaded only
     * when headImg is non-empty, so otherwise the view keeps what it already shows.
     */
    private void fillUserInfo(User user) {
        TextView textView = (TextView) findViewById(R.id.tvUserName);
        textView.setText(StringUtil.getValue(user.getUserName()));
        TextView textViewCity = (TextView) findViewById(R.id.tvUserCity);
        textViewCity.setText(StringUtil.getValue(user.getCityName()));
        TextView textViewSex = (TextView) findViewById(R.id.tvUserSex);
        textViewSex.setText(StringUtil.getValue(user.getSexDesc()));
        if (!TextUtils.isEmpty(user.getHeadImg())) {
            Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(user.getHeadImg())).placeholder(R.mipmap.logo)
                    .into(avatarView);
        }
        EditText editText = (EditText) findViewById(R.id.etUserSign);
        editText.setText(StringUtil.getValue(user.getRemark()));
        // Puts the cursor after the loaded signature so typing continues at its end.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Uploads one file to the other-services URL. On success it stores the returned path and
     * chains into updateHeadImg, so the profile changes only after the upload succeeds.
     */
    private void uploadImage(String path) {
        NetClient request = new NetClient<HashMap>(ApiUrls.OTHER_URL);
        statefulLayout.showLoading("上传中...");
        request.upImg(new File(path), HashMap.class
                , new NetCallBack<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> map, String msg) {
                        statefulLayout.showContent();
                        if (!TextUtils.isEmpty(map.get("imgPath"))) {
                            headImgPath = map.get("imgPath").toString();
                        }
                        // Called even when imgPath is missing, in which case the earlier
                        // headImgPath is sent.
                        updateHeadImg();
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                });
    }

    /**
     * Sends the new sex code. sex is final so the callback can choose the label locally instead of
     * reloading the profile.
     */
    private void updateSex(final int sex) {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("sex", sex);
        NetClient<Void> request = new NetClient<Void>(ApiUrls.USER_URL);
        statefulLayout.showLoading();
        request.sendReq("sex/update", Void.class, params
                , new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        if (sex == 1) {
                            TextView textView = (TextView) findViewById(R.id.tvUserSex);
                            textView.setText("男");
                        } else {
                            TextView textView = (TextView) findViewById(R.id.tvUserSex);
                            textView.setText("女");
                        }
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

    /**
     * Saves the area code. The picked name is shown only after the server accepts it, so a failed
     * update leaves the old city visible.
     */
    private void updateArea(String code, final String areaName) {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("areaId", code);
        NetClient<Void> request = new NetClient<Void>(ApiUrls.USER_URL);
        statefulLayout.showLoading();
        request.sendReq("area/update", Void.class, params
                , new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        TextView textView = (TextView) findViewById(R.id.tvUserCity);
                        textView.setText(StringUtil.getValue(areaName));
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

    /**
     * Saves the signature and closes the screen on success; on failure the screen stays open with
     * the message shown.
     */
    private void updateDesc(final String remark) {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("userDesc", remark);
        NetClient<Void> request = new NetClient<>(ApiUrls.USER_URL);
        statefulLayout.showLoading();
        request.sendReq("desc/update", Void.class, params
                , new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        finish();
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

    /**
     * Reads headImgPath when called, so it must run after uploadImage has stored the new path. On
     * success the avatar is reloaded from that path through getPicRealUrl.
     */
    private void updateHeadImg() {
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("headImg", headImgPath);
        NetClient<Void> request = new NetClient<>(ApiUrls.USER_URL);
        statefulLayout.showLoading();
        request.sendReq("img/update", Void.class, params
                , new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void result, String msg) {
                        statefulLayout.showContent();
                        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(headImgPath)).placeholder(R.mipmap.logo)
                                .into(avatarView);
                    }

                    @Override
                    public void onFailure(BaseResBody resBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
                    }
                }, statefulLayout, false);
    }

}
