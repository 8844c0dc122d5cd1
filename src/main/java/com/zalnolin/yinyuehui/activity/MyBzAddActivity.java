/*
 * Lets the user upload an accompaniment track whose display name they type and whose local audio
 * path arrives in the launching intent. Picking a cover image uploads it at once and keeps the
 * returned server path in coverUrl. Choosing a lyric file comes from a scan of storage for .lrc
 * files, and its path is kept as the lyric label's tag. Pressing the title bar's right button runs
 * a chain of callbacks: the optional lyric upload, then the audio upload, then submitSong posting
 * all collected paths to "user/acc/add". Each step starts only from the previous step's success,
 * and the activity finishes only when the final submit succeeds.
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
import com.zalnolin.yinyuehui.model.Song;
import com.zalnolin.yinyuehui.util.FileSizeUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.SongSelectDialog;
import com.wanlian.yinyuehui.R;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBzAddActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_bz_list_add;
    }

    @Override
    public void initViews() {
        // The text typed here becomes musicName in the submit request, and onRightClick refuses to
        // start uploading while it is empty.
        signEditText = (EditText) findViewById(R.id.etUserSign);
    }

    @Override
    public void initData() {
        setTitle("上传伴奏");
        titlebar.setRightText("完成");
        // The cover view starts hidden or shown as the layout decides; setCoverVisible toggles it
        // only after a cover upload succeeds or fails.
        coverImageView = findViewById(R.id.ivPic);
        lrcTextView = findViewById(R.id.tvUseraddLrcRight);
        // Both listeners route through onClick by view id: tvUserSign opens the cover action
        // sheet, and layout_lrc starts the lyric file scan.
        findViewById(R.id.tvUserSign).setOnClickListener(this);
        findViewById(R.id.layout_lrc).setOnClickListener(this);
        // The audio path from the intent is used twice: its size is measured once here, and the
        // file itself is uploaded later in uploadMusic.
        songName = getIntent().getStringExtra("song");
        musicFilePath = getIntent().getStringExtra("path");
        musicSize = FileSizeUtil.getAutoFileOrFilesSize(musicFilePath);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
    }

    /**
     * Passed to the image picker and compared in onActivityResult, so only results from this
     * picker trigger a cover upload.
     */
    private int requestCode = 888;
    private ImageView coverImageView;
    private TextView lrcTextView;
    private EditText signEditText;

    private String musicFilePath;//音乐文件地址
    /**
     * Set when a lyric is picked, but the upload reads the path from lrcTextView's tag instead.
     */
    private String lrcFilePath;//歌词本地地址
    /**
     * Server-side paths filled in by the upload callbacks and read by submitSong; each stays null
     * until its upload succeeds with a non-empty path.
     */
    private String coverUrl;
    private String lrcUrl;
    private String musicUrl;
    private String songName;
    private String musicSize;

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The name check runs before any network call, so nothing is uploaded without a name.
        if (TextUtils.isEmpty(signEditText.getText().toString())) {
            ToastUtils.show("请输入伴奏名称");
            return;
        }

        //先上传歌词
        if (lrcTextView.getTag() != null) {
            uploadLrc(true, (String) lrcTextView.getTag());
        } else {
            uploadMusic(statefulLayout, true, musicFilePath);
        }
    }

    //打开图片选择器
    private void openImagePicker() {
        // Both action sheet items land here. The picker is single-select, crops to a 1:1 square at
        // 200x200, and offers the camera through needCamera(true).
        ImgSelActivity.startActivity(MyBzAddActivity.this, new ImgSelConfig.Builder(MyBzAddActivity.this, imageDisplayer)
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

    //显示或隐藏封面
    private void setCoverVisible(boolean visible) {
        // Guards calls that could arrive before initData has looked up the cover view.
        if (coverImageView == null) {
            return;
        }
        if (visible) {
            coverImageView.setVisibility(View.VISIBLE);
        } else {
            coverImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its paths in the "result" extra, and each one is uploaded. If several
        // were returned, whichever upload succeeds last decides coverUrl.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("result");
            for (String image : images) {
                uploadCover(image);
            }
        }
    }

    /**
     * Tells the picker to draw its thumbnails with Glide.
     */
    private ImageLoader imageDisplayer = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_lrc:
                scanLrcFiles();
                break;
            case R.id.tvUserSign:
                //添加封面
                new lib.actionsheet.dialog.ActionSheetDialog(this)
                        .builder()
                        .setTitle("上传封面")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("拍照", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int index) {
                                openImagePicker();
                            }
                        })
                        .addSheetItem("从相册选择", lib.actionsheet.dialog.ActionSheetDialog.SheetItemColor.Blue, new lib.actionsheet.dialog.ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int index) {
                                openImagePicker();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Candidate lyric files from the latest scan; the dialog's selected position indexes straight
     * into this list.
     */
    private List<Song> songs = new ArrayList<>();

    private void scanLrcFiles() {
        // The shared scanner instance is cleared, then limited to the .lrc type before it starts.
        io.haydar.filescanner.FileScanner.getInstance(this).clear();
        io.haydar.filescanner.FileScanner.getInstance(this).setType(".lrc").start(new io.haydar.filescanner.FileScanner.ScanCallback() {
            @Override
            public void scanEnd() {
                // Scan callbacks post their view work with runOnUiThread rather than touching
                // views directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statefulLayout.showContent();
                    }
                });
                ArrayList<io.haydar.filescanner.FileInfo> files = io.haydar.filescanner.FileScanner.getInstance(MyBzAddActivity.this).getAllFiles();
                if (files == null || files.size() == 0) {
                    ToastUtils.show("本地无歌词信息");
                    return;
                }
                songs.clear();
                for (io.haydar.filescanner.FileInfo baseFile : files) {
                    Song song = new Song();
                    song.path = baseFile.getFilePath();
                    // The display name is the text after the last separator, so
                    // "/sdcard/lrc/a.lrc" gives "a.lrc". A path with no separator gives -1 + 1 =
                    // 0, which keeps the whole path.
                    song.song = baseFile.getFilePath().substring(baseFile.getFilePath().lastIndexOf(File.separator) + 1);
                    songs.add(song);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SongSelectDialog dialog = new SongSelectDialog(MyBzAddActivity.this, songs);
                        dialog.setListener(new SongSelectDialog.OnSongSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The chosen path goes both into lrcFilePath and into the label's
                                // tag, which onRightClick checks to decide whether a lyric upload
                                // happens.
                                Song song = songs.get(position);
                                lrcFilePath = song.path;
                                lrcTextView.setText(song.song);
                                lrcTextView.setTag(song.path);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void scanning(String path, int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The running file count is appended to the loading text, for example
                        // "扫描中42".
                        statefulLayout.showLoading("扫描中" + count);
                    }
                });
            }

            @Override
            public void findFile(io.haydar.filescanner.FileInfo baseFile, int position) {

            }

            @Override
            public void scanBegin() {

            }
        });
    }

    //上传歌词
    private void uploadLrc(boolean isShowLoaded, String filePath) {
        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        if (isShowLoaded) {
            statefulLayout.showLoading("歌词上传中...");
        }
        // The lyric file goes through the same upMusic endpoint as the audio, and its server path
        // is read from the same "musicPath" key.
        client.upMusic(new File(filePath), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                statefulLayout.showContent();
                ToastUtils.show("上传成功");
                // An empty path leaves lrcUrl unchanged but still moves on to the audio upload. A
                // failure shows the message and stops the chain, so no audio is uploaded.
                if (!TextUtils.isEmpty(data.get("musicPath"))) {
                    lrcUrl = data.get("musicPath");
                }
                uploadMusic(statefulLayout, true, musicFilePath);
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, null);
    }

    private void uploadCover(String filePath) {
        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        statefulLayout.showLoading("上传中...");
        // Runs as soon as an image is picked, separate from the submit chain; submitSong reads
        // whatever coverUrl holds when the audio upload finishes.
        client.upImg(new File(filePath), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                statefulLayout.showContent();
                if (!TextUtils.isEmpty(data.get("imgPath"))) {
                    coverUrl = data.get("imgPath").toString();
                }
                if (!TextUtils.isEmpty(coverUrl)) {
                    // The stored path goes through StringUtil.getPicRealUrl before loading. Glide
                    // is given the application instance instead of the activity.
                    Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(coverUrl)).into(coverImageView);
                    setCoverVisible(true);
                }
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                // Hiding the cover does not clear coverUrl, so a path from an earlier successful
                // upload is still submitted.
                setCoverVisible(false);
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        });
    }

    //上传音频文件
    private void uploadMusic(StatefulLayout layout, boolean isShowLoaded, String filePath) {
        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        if (isShowLoaded) {
            layout.showLoading("上传中...");
        }
        client.upMusic(new File(filePath), HashMap.class, new NetCallBack<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data, String msg) {
                layout.showContent();
                ToastUtils.show("上传成功");
                // Only a non-empty audio path leads to submitSong. Otherwise the chain ends after
                // the "上传成功" toast and nothing is submitted.
                if (!TextUtils.isEmpty(data.get("musicPath"))) {
                    musicUrl = data.get("musicPath");
                    submitSong(true, signEditText.getText().toString(), coverUrl, lrcUrl, musicUrl, musicSize);
                }
            }

            @Override
            public void onFailure(BaseResBody body) {
                layout.showContent();
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, null);
    }

    //提交音频信息
    private void submitSong(final boolean isShowLoading, String musicName, String avatar, String bzLyric, String bzMusic, String musicSize) {
        // coverImg and lrcPath are null when no cover or lyric upload succeeded, and musicSize is
        // the string measured in initData.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicName", musicName);
        params.put("coverImg", avatar);
        params.put("lrcPath", bzLyric);
        params.put("musicPath", bzMusic);
        params.put("musicSize", musicSize);

        NetClient<Void> client = new NetClient<>(ApiUrls.OTHER_URL);
        // statefulLayout and isShowLoading are handed to sendReq; both callbacks restore the
        // content view themselves.
        client.sendReq("user/acc/add",
                new TypeToken<Void>() {
                }.getType(),
                params,
                new NetCallBack<Void>() {
                    @Override
                    public void onSuccess(Void data, String msg) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(msg));
                        // Closing the screen happens only here, after the server accepts the
                        // record; failures leave the user on the form to retry.
                        MyBzAddActivity.this.finish();
                    }

                    @Override
                    public void onFailure(BaseResBody body) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(body.getMsg()));
                    }
                },
                statefulLayout,
                isShowLoading);

    }

}
