/*
 * Collects a work's name, description, category, music type and an optional cover, then uploads
 * the audio file named by the "filePath" extra and registers the work. Picking a cover runs
 * openImagePicker, then onActivityResult, then uploadCover, which stores coverImgPath. The
 * category dialog sets styleId, and the type sheet sets musicType. Submitting checks name,
 * category and type, then calls uploadMusic. Its success chains into uploadMusicInfo with the
 * returned musicPath, and that call's success posts a refresh event and closes the screen.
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

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.StyleModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.FileSizeUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.util.netreq.ProgressRequestListener;
import com.zalnolin.yinyuehui.widget.StyleDialog;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProductAddActivity extends BaseActivity implements ProgressRequestListener {
    private TextView submitButton;
    private EditText nameEdit;
    private EditText infoEdit;
    private StyleModel styleModel;
    /**
     * The same value starts the picker and filters results in onActivityResult, so both must stay
     * equal.
     */
    private int requestCode = 888;
    private ImageView coverImage;
    private String filePath;
    private String musicPath;
    private String workName;
    private String musicDesc;
    private String styleId;
    /**
     * Set only by a successful uploadCover; stays null when no cover is uploaded, and is still
     * sent as "coverImg".
     */
    private String coverImgPath;//上传图片地址
    /**
     * Holds "1" or "2" from the type sheet; null until chosen, which blocks submitting.
     */
    private String musicType;

    /**
     * The image selector uses this to draw its previews through Glide.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_myproduct_add;
    }

    @Override
    public void initViews() {

        //作品名称
        nameEdit = (EditText) findViewById(R.id.etUserSign);

    }

    @Override
    public void initData() {
        setTitle("上传作品");
        filePath = getIntent().getStringExtra("filePath");//上传音频地址
        findViewById(R.id.layout_fm).setOnClickListener(this);
        findViewById(R.id.layout_flbh).setOnClickListener(this);
        //音乐类型：1-原创，2-翻唱
        findViewById(R.id.layout_music_type).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.etUserSign);
        infoEdit = (EditText) findViewById(R.id.etmusicinfo);
        submitButton = (TextView) findViewById(R.id.tvLogin);
        // The category label is a separate view, tvtype.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned path is uploaded on its own, and each success overwrites coverImgPath, so
        // the last successful upload is the cover that gets sent.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("result");
                    for (String path : images) {
                        uploadCover(path);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_fm:
                //上传封面图片
                //底部弹出框
                new lib.actionsheet.dialog.ActionSheetDialog(this).builder().setTitle("上传封面").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openImagePicker();
                    }
                }).addSheetItem("从相册选择", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        openImagePicker();

                    }
                }).show();
                break;

            case R.id.layout_flbh://音频分类编号
                showStyleDialog(true);
                break;
            case R.id.tvLogin:
                //输入框输入内容
                workName = nameEdit.getText().toString();
                musicDesc = infoEdit.getText().toString();
                if (TextUtils.isEmpty(workName)) {
                    ToastUtils.show("请填写作品名称");
                    return;
                }
                if (TextUtils.isEmpty(styleId)) {
                    ToastUtils.show("请选择音乐分类编号");
                    return;
                }
                //音乐类型：1-原创，2-翻唱
                if (TextUtils.isEmpty(musicType)) {
                    ToastUtils.show("请选择音乐类型");
                    return;
                }
                uploadMusic(statefulLayout, true);

                break;

            case R.id.layout_music_type:
                //音乐类型：1-原创，2-翻唱
                //底部弹出框
                new lib.actionsheet.dialog.ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("原创", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        musicType = "1";
                        ((TextView) findViewById(R.id.tvmusictype)).setText("原创");
                    }
                }).addSheetItem("翻唱", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        musicType = "2";
                        ((TextView) findViewById(R.id.tvmusictype)).setText("翻唱");
                    }
                }).show();
                break;
        }
    }

    // 上传音频
    private void uploadMusic(StatefulLayout statefulLayout, boolean showLoading) {
        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        if (showLoading)
            statefulLayout.showLoading("上传中...");
        client.upMusic(new File(filePath), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                statefulLayout.showContent();
                ToastUtils.show("上传成功");

                // Without a musicPath in the response, the flow stops after the success toast and
                // the work is not registered.
                if (!TextUtils.isEmpty(data.get("musicPath"))) {
                    musicPath = data.get("musicPath");
                    // musicSize is a String that FileSizeUtil computes from the local file, not a
                    // value the server returns.
                    uploadMusicInfo(true, workName, musicDesc, styleId, musicPath, FileSizeUtil.getAutoFileOrFilesSize(filePath), musicType);
                }
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, this);
    }

    //上传作品信息接口
    private void uploadMusicInfo(boolean showLoading, String workName, String musicDesc, String styleId, String musicPath, String musicSize, String musicType) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicName", workName);
        params.put("musicDesc", musicDesc);
        params.put("typeId", styleId);
        params.put("musicPath", musicPath);
        params.put("musicSize", musicSize);
        //音频类型
        params.put("musicType", musicType);
        //封面图片路径
        params.put("coverImg", coverImgPath);

        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        // The Void type means only the message of the response is used.
        client.sendReq("user/music/add", new TypeToken<Void>() {
        }.getType(), params, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                //通知刷新作品列表
                EventBusFatory.qryProduct();
                // The screen closes only on success. After a failure it stays open, and a new
                // submit uploads the audio again.
                finish();

            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    /**
     * The style list is fetched from HOME_URL on every click and passed to a new dialog each time.
     */
    private void showStyleDialog(boolean showLoading) {

        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient client = new NetClient<>(ApiUrls.HOME_URL);
        client.sendReq("musicStyle", new TypeToken<List<StyleModel>>() {
        }.getType(), params, new NetCallBack<List<StyleModel>>() {
            @Override
            public void onSuccess(List<StyleModel> data, String msg) {

                statefulLayout.showContent();
                StyleDialog styleDialog = new StyleDialog(MyProductAddActivity.this, data, statefulLayout);
                styleDialog.setStyleListener(new StyleDialog.StyleSelectListener() {
                    @Override
                    public void onStyleSelected(StyleModel sm) {
                        // Both the model and its id are kept; only styleId is sent on submit.
                        styleModel = sm;
                        styleId = sm.getStyleId();
                        TextView typeText = (TextView) findViewById(R.id.tvtype);
                        typeText.setText(StringUtil.getValue(styleModel.getStyleName()));
                    }
                });
                styleDialog.show();
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    //上传图片
    private void uploadCover(String path) {
        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);

        // Unlike uploadMusic, the loading view is shown unconditionally, and no progress listener
        // is passed.
        statefulLayout.showLoading("上传中...");
        client.upImg(new File(path), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                statefulLayout.showContent();
                //data:{"imgPath":"封面图地址"}
                if (!TextUtils.isEmpty(data.get("imgPath"))) {
                    coverImgPath = data.get("imgPath").toString();

                }
                ToastUtils.show("上传成功");
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        });
    }

    //打开图片选择器
    private void openImagePicker() {
        // Single selection with crop enabled yields one 1:1 image cropped at 200 by 200. The
        // selected paths come back under "result" with requestCode.
        ImgSelActivity.startActivity(this, new ImgSelConfig.Builder(this, imageLoader)
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.mipmap.back)
                .title("上传歌单封面")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(9)
                .allImagesText("图片")
                .build(), requestCode);
    }

    private void setCoverVisible(boolean visible) {
        if (coverImage == null)
            return;
        if (visible) {
            coverImage.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Receives progress from upMusic; progress is not shown to the user.
     */
    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
    }
}
