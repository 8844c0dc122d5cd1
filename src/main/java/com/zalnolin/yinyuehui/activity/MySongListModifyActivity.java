/*
 * Edits an existing music sheet whose id, name and cover URL come in as intent extras. These
 * values prefill the name field and the cover image. The same pick, crop and upload flow as the
 * create screen can replace coverUrl. The right title button posts the id, the edited name, the
 * current cover and an empty song list to "musicsheet/edit", and closes the screen on success. It
 * reuses the create screen's layout.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import lib.actionsheet.dialog.ActionSheetDialog;
import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySongListModifyActivity extends BaseActivity {
    private ImageView coverView;
    private EditText nameEdit;
    /**
     * Matches the picker launch in openImagePicker to the check in onActivityResult.
     */
    private int requestCode = 888;
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    private String coverUrl;
    /**
     * A copy of the cover URL that was passed in, taken before any upload replaces coverUrl.
     */
    private String originalCover;
    private String sheetName;
    private String sheetId;

    @Override
    public void initData() {
        setTitle("修改歌单");
        titlebar.setRightText("完成");
        sheetId = getIntent().getStringExtra("musicSheetId");
        sheetName = getIntent().getStringExtra("musicSheetName");
        // Starts as the current cover, so saving without a new upload sends the existing cover
        // back.
        coverUrl = getIntent().getStringExtra("musicCover");
        originalCover = coverUrl;
        coverView = (ImageView) findViewById(R.id.ivPic);
        findViewById(R.id.tvUserSign).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.etUserSign);
        // Prefills the field with the name passed in; the user's edit is read from the field at
        // save time.
        nameEdit.setText(sheetName);
        // The image view is filled and shown only when a cover URL was passed in.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(MusicApp.getInstance()).load(coverUrl).into(coverView);
            showCover(true);
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mysong_list_add;
    }


    /**
     * The owner id comes from shared data, and the sheet is identified by the sheetId extra.
     */
    private void saveSheet(boolean showLodingView, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicSheetName", name);
        params.put("cover", coverUrl);
        params.put("musicList", null);
        params.put("musicSheetId", sheetId);
        // This second put replaces the null from a few lines above, so the request carries an
        // empty song list.
        params.put("musicList", new ArrayList());
        // The type token describes a list of MusicSheet, but the callback is typed Void and the
        // success path uses only the message.
        Type type = new TypeToken<List<MusicSheet>>() {
        }.getType();
        NetClient<Void> reqApi = new NetClient(ApiUrls.TYPE_SECONDARY);
        reqApi.sendReq("musicsheet/edit", type, params, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void result, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                // Closing returns to the list screen, whose onResume reloads page one.
                finish();
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, showLodingView);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        saveSheet(true, nameEdit.getText().toString());
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only a result from the picker that finished with RESULT_OK and carries data is handled;
        // cancelling keeps the current cover.
        if (reqCode == requestCode && resCode == RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("result");
            // Each path starts its own asynchronous upload, so with several paths the response
            // that arrives last sets coverUrl.
            for (String path : pathList) {
                uploadCover(path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvUserSign:
                // Both items open the same picker; the camera is offered inside the picker through
                // needCamera(true).
                new ActionSheetDialog(this).builder().setTitle("上传封面").setCancelable(false).setCanceledOnTouchOutside(false)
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
                break;
        }
    }

    private void openImagePicker() {
        // The picker allows one image at a time and crops it to a square of 200 by 200 before
        // returning its path.
        ImgSelConfig config = new ImgSelConfig.Builder(this, imageLoader)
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
                .build();

        ImgSelActivity.startActivity(this, config, requestCode);
    }


    /**
     * Returns early when the image view was not found, so callbacks cannot crash on it.
     */
    private void showCover(boolean show) {
        if (coverView == null) {
            return;
        }
        if (show) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }


    /**
     * 上传封面图片
     */
    private void uploadCover(String path) {
        NetClient<HashMap<String, String>> reqApi = new NetClient(ApiUrls.OTHER_URL);
        // The loading overlay stays up until one of the two callbacks calls showContent.
        statefulLayout.showLoading("上传中...");
        reqApi.upImg(new File(path), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result, String msg) {
                statefulLayout.showContent();
                // An empty imgPath keeps the previous coverUrl, which may still be the cover
                // passed in.
                if (!TextUtils.isEmpty(result.get("imgPath"))) {
                    coverUrl = result.get("imgPath").toString();
                }
                if (!TextUtils.isEmpty(coverUrl)) {
                    Glide.with(MusicApp.getInstance()).load(coverUrl).into(coverView);
                    showCover(true);
                }
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                // A failed upload hides the image view but leaves coverUrl unchanged, so saving
                // still sends the earlier cover.
                showCover(false);
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        });
    }

}
