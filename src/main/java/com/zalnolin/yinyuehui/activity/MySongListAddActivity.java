/*
 * Creates a music sheet from a typed name and an optional cover image. Tapping the cover row opens
 * an action sheet whose two items both launch the same single-select, cropping image picker. The
 * picked path comes back through onActivityResult and is uploaded, and the returned imgPath is
 * kept in coverUrl and shown. The right title button posts the name, the cover URL and the stored
 * user id to "musicsheet/add" and closes the screen on success.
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

public class MySongListAddActivity extends BaseActivity {
    private ImageView coverView;
    private EditText nameEdit;
    /**
     * Matches the picker launch in openImagePicker to the check in onActivityResult.
     */
    private int requestCode = 888;
    /**
     * The picker uses this loader to draw its thumbnails and previews through Glide.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    /**
     * Stays null until an upload returns a non-empty imgPath, and is sent exactly as it stands
     * when the sheet is created.
     */
    private String coverUrl;

    @Override
    public void initData() {
        setTitle("新建歌单");
        titlebar.setRightText("完成");
        coverView = (ImageView) findViewById(R.id.ivPic);
        // This activity is the click listener; the tap is handled in onClick.
        findViewById(R.id.tvUserSign).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.etUserSign);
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
     * The name is sent exactly as typed, and the owner id comes from shared data, not from an
     * intent extra.
     */
    private void createSheet(boolean showLodingView, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicSheetName", name);
        params.put("cover", coverUrl);
        // A new sheet is created with no songs.
        params.put("musicList", null);
        // The response is parsed as a list of MusicSheet, but the success path uses only the
        // message.
        Type type = new TypeToken<List<MusicSheet>>() {
        }.getType();
        NetClient<List<MusicSheet>> reqApi = new NetClient(ApiUrls.TYPE_SECONDARY);
        reqApi.sendReq("musicsheet/add", type, params, new NetCallBack<List<MusicSheet>>() {
            @Override
            public void onSuccess(List<MusicSheet> result, String msg) {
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
        createSheet(true, nameEdit.getText().toString());
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only a result from the picker that finished with RESULT_OK and carries data is handled;
        // cancelling leaves the cover unchanged.
        if (reqCode == requestCode && resCode == RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("result");
            // Each returned path starts its own upload. Uploads run asynchronously, so with
            // several paths the response that arrives last sets coverUrl.
            for (String path : pathList) {
                uploadCover(path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case  R.id.tvUserSign:
               // Both items open the same picker; the camera is offered inside the picker because
               // the config sets needCamera(true).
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

        // The chosen path comes back through onActivityResult under requestCode.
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
                // An empty imgPath leaves the previous coverUrl in place.
                if (!TextUtils.isEmpty(result.get("imgPath"))) {
                    coverUrl = result.get("imgPath").toString();
                }
                // This checks coverUrl, not the new response, so when imgPath is empty an earlier
                // cover is shown again.
                if (!TextUtils.isEmpty(coverUrl)) {
                    Glide.with(MusicApp.getInstance()).load(coverUrl).into(coverView);
                    showCover(true);
                }
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                // A failed upload hides the image view but keeps coverUrl, so an earlier cover
                // would still be sent on create.
                showCover(false);
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        });
    }

}
