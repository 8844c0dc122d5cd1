/*
 * Composes a post of text and images. Picked images are uploaded one file per request, and the
 * returned server paths are sent with the text when the title bar's right button is pressed. The
 * grid shows imageBeans, where the entry of type -1 is the add-image tile and uploaded images have
 * type 1. After each upload the tile is taken out and appended again, so it stays last. Picking
 * goes through ImgSelActivity under requestCode 888, and its result list drives uploadImage. A
 * successful post fires an event through EventBusFatory and closes the screen.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.zalnolin.yinyuehui.adapter.ImageGridAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.ImageBean;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.MusicNinePublicGridLayout;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 发布动态
 */
public class DongtaiPublicActivity extends BaseActivity implements ImageGridAdapter.OnAddImageClickListener {
    /**
     * Matched in onActivityResult to recognise the image selector's result.
     */
    private int requestCode = 888;
    private MusicNinePublicGridLayout imageGridLayout;
    private GridView imageGridView;
    private EditText contentEdit;

    // 图片加载器
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    private ImageGridAdapter imageAdapter;
    /**
     * imagePaths holds the paths returned by uploads and is what gets posted. imageUrls holds full
     * URLs built from those paths. imageBeans feeds the grid adapter.
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<ImageBean> imageBeans = new ArrayList<>();

    @Override
    public void initViews() {
        setTitle("新建动态");
        titlebar.setRightText("发布");
        // 初始化
        addAddButton();
        imageGridView = (GridView) findViewById(R.id.gv_img);
        contentEdit = (EditText) findViewById(R.id.et_add_content);
        imageAdapter = new ImageGridAdapter(this, imageBeans);
        imageGridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
        imageAdapter.setListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // This view and the grid's add tile (onAddImageClick) both open the selector.
        findViewById(R.id.img_add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelector();
            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Sends the editor's current text. sendDynamic decides whether there is enough to post.
        sendDynamic(contentEdit.getText().toString());
    }

    /**
     * 图片，文本
     */
    private void sendDynamic(String contentStr)
    {
        // A post needs text or at least one successfully uploaded image. For example, empty text
        // with two uploaded images is sent, while empty text with none only shows the toast.
        if(!TextUtils.isEmpty(contentStr) || imagePaths.size() != 0){

            Map<String, Object> params = new HashMap<>();
            params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
            params.put("content", contentStr);
            // Sends the upload-returned paths, not the display URLs held in imageUrls.
            params.put("imgList",imagePaths);

            NetClient netClient = new NetClient(ApiUrls.FIND_URL);
            // Void.class is passed because only success or failure matters here; no response body
            // is read.
            netClient.sendReq("dynamic/add", Void.class, params, new NetCallBack<Void>() {
                @Override
                public void onSuccess(Void res, String desc) {
                    statefulLayout.showContent();
                    // Other screens are notified before this one closes.
                    EventBusFatory.sendDontai();
                    finish();
                }

                @Override
                public void onFailure(BaseResBody body) {
                    statefulLayout.showContent();
                    ToastUtils.show(StringUtil.getValue(body.getMsg()));
                }
            },statefulLayout,true);
        }else{
           ToastUtils.show("请选择照片或者填写文字！");
        }
    }

    /**
     * 添加“添加图片”按钮
     */
    private void addAddButton() {

        // An empty-path bean of type -1 represents the add tile. removeAddButton finds the tile by
        // that type.
        ImageBean item = new ImageBean("");
        // 设置为添加按钮
        item.setType(-1);
        imageBeans.add(item);

    }

    /**
     * 打开图片选择器
     */
    private void openImageSelector() {
        // Allows up to 9 images per pick, with camera access and a 1:1 crop to 200x200. The limit
        // applies to each pick: picking again later uploads more images on top of those already
        // added.
        ImgSelConfig config = new ImgSelConfig.Builder(this, imageLoader)
                .multiSelect(true)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.mipmap.back)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(true)
                .needCamera(true)
                .maxNum(9)
                .allImagesText("图片")
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, requestCode);
    }

    /**
     * 移除添加按钮并重新加到末尾
     */
    private void removeAddButton() {

        // If several entries had type -1, the loop keeps the last match, and only that one is
        // removed.
        ImageBean addTile = null;
        for (ImageBean item : imageBeans) {
            if (-1 == item.getType()) {
                addTile = item;
            }
        }
        if (addTile != null) {
            imageBeans.remove(addTile);
        }
        // Runs even when no tile was found, so exactly one new tile ends up at the end of the
        // list.
        addAddButton();
        // Dumps the current bean list to the app's logger.
        lib.util.log.Logger.logMessage(imageBeans.toString());

    }

    /**
     * 上传图片
     *
     * @param imgPath
     */
    private void uploadImage(String imgPath, final boolean addAddButton) {
        // Each call uploads one file and shows the loading state. When several files are picked,
        // several of these requests are started, and each success calls showContent.
        NetClient netClient = new NetClient(ApiUrls.OTHER_URL);
        statefulLayout.showLoading("上传中...");
        // The response is read as a map whose imgPath entry is the stored path of the file.
        netClient.upImg(new File(imgPath), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> map, String msg) {
                statefulLayout.showContent();
                // An empty or missing imgPath adds nothing, but the tile is still moved and the
                // grid is still refreshed.
                if (!TextUtils.isEmpty(map.get("imgPath"))) {
                    imagePaths.add(map.get("imgPath").toString());
                    imageUrls.add(StringUtil.getPicRealUrl(map.get("imgPath").toString()));
                    ImageBean imageBean = new ImageBean(StringUtil.getPicRealUrl(map.get("imgPath").toString()));
                    imageBean.setType(1);
                    imageBeans.add(imageBean);
                }
                // The new image bean was appended after the tile, so the tile must be moved back
                // to the end before the grid redraws.
                removeAddButton();
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this selector's result is accepted, and only when it was confirmed. A cancelled
        // pick or null data leaves the grid unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {

            // 图片选择结果回调
            List<String> pathList = data.getStringArrayListExtra("result");
            if (pathList != null && pathList.size() != 0) {
                for (int i = 0; i < pathList.size(); i++) {
                    // Starts one upload per chosen path, in list order.
                    uploadImage(pathList.get(i), true);
                }
            }
        }
    }

    @Override
    public void onAddImageClick() {
        // The grid's add tile opens the same selector as the separate add button.
        openImageSelector();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_add;
    }
}
