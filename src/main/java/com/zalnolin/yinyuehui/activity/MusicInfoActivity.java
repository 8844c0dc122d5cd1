/*
 * Shows one song's details screen and drives everything on it: the cover, title, play count,
 * collect state and comment list all come from a single music/info request made when the screen
 * opens. Pull-to-refresh, load-more and a posted comment each re-run that same request, and the
 * shared comments list is refilled in place for the adapter. Clicks post comments, toggle collect,
 * start playback behind a VIP check, share a link with a cover thumbnail, add the song to a sheet,
 * and open the dasan input dialog. Actions that need a user first send the visitor to
 * LoginActivity when no user id is stored.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.CommentListAdapter2;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicComment;
import com.zalnolin.yinyuehui.model.MusicInfoResult;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.AddToSongSheetDialog;
import com.zalnolin.yinyuehui.widget.ConfirmDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity's state is filled in two stages: initData reads the intent extras and looks up the
 * views, and each music/info response then overwrites musicInfo and the comment list.
 */
public class MusicInfoActivity extends BaseActivity {
    private ImageView coverView;
    private ImageView addSongView;
    private ImageView collectView;
    /**
     * Stays null until the first successful info load; the play and share handlers return early
     * while it is null.
     */
    private MusicInfoResult musicInfo;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView commentListView;
    private CommentListAdapter2 commentAdapter;

    private EditText commentInput;
    private TextView emptyView;
    private TextView sendButton;

    /**
     * Song id from the "musicId" intent extra, sent with every request this screen makes.
     */
    private String musicId;
    /**
     * Cover URL from the "imgUrl" intent extra; it gives the early cover in initData and the share
     * thumbnail.
     */
    private String coverUrl;

    /**
     * The same list object is handed to the adapter in initViews, so it is only ever cleared and
     * refilled, never replaced.
     */
    private List<MusicComment> comments = new ArrayList<>();
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Rebuilt on each share-platform pick and read later by the thumbnail callback that sends it.
     */
    private UMWeb shareMedia;

    /**
     * 发布评论
     */
    private void sendComment(String musicId, String content) {
        // The user id comes from shared data as stored, with no login check here; onClick does
        // that check before calling.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("musicId", musicId);
        map.put("content", content);
        NetClient<Integer> netClient = new NetClient<>(ApiUrls.OTHER_URL);
        // The Integer result is ignored; on success the input is cleared and the info is reloaded
        // without the loading view, so the new comment appears in the refreshed list.
        netClient.sendReq("music/comment", Integer.class, map, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer integer, String msg) {
                statefulLayout.showContent();
                commentInput.setText("");
                loadMusicInfo(false);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, true);
    }

    /**
     * 提交对话框中输入的内容
     */
    private void submitDasan(String content) {
        // Passes the literal 1 with musicId, the same value the collect calls pass, plus the
        // content typed in the dialog.
        InterfaceUtil.dasan(statefulLayout, this, 1, musicId, content);
    }

    /**
     * 加载单曲信息
     */
    private void loadMusicInfo(boolean isShowLoading) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("musicId", musicId);
        NetClient<MusicInfoResult> musicInfoResultNetClient = new NetClient<>(ApiUrls.OTHER_URL);
        // The TypeToken gives the parser the full result type, so the response body is read as a
        // MusicInfoResult.
        musicInfoResultNetClient.sendReq("music/info", new TypeToken<MusicInfoResult>() {
        }.getType(), map, new NetCallBack<MusicInfoResult>() {
            @Override
            public void onSuccess(MusicInfoResult musicInfoResult, String msg) {
                statefulLayout.showContent();
                // musicInfo is replaced even when the result is null, so a null response puts the
                // play and share guards back into their early return.
                musicInfo = musicInfoResult;
                if (musicInfo != null) {
                    // The id is set from the intent so that getMusicId, which the play intent
                    // sends, holds the id this screen was opened with.
                    musicInfo.setMusicId(musicId);
                }
                // The refresh header is closed before the null check, so a null result still ends
                // a pull-to-refresh while leaving the views as they were.
                completeRefresh(refreshLayout);
                if (musicInfoResult == null) return;
                //设置收藏图标
                if (musicInfoResult.getIsCollect() != null && musicInfoResult.getIsCollect() == 1) {
                    collectView.setImageResource(R.mipmap.icon_sc_active);
                    // The drawable id also goes into the tag, and the collect click reads it
                    // there. For example, isCollect 1 tags icon_sc_active, so the next tap calls
                    // collectCancle.
                    collectView.setTag(R.mipmap.icon_sc_active);
                } else {
                    collectView.setImageResource(R.mipmap.icon_star_list);
                    collectView.setTag(R.mipmap.icon_star_list);
                }
                // Clearing and then adding all the returned comments replaces the list rather than
                // appending to it, so a repeat load never duplicates entries.
                comments.clear();
                loadCover(StringUtil.getPicRealUrl(musicInfoResult.getCoverImg()));
                setTitle(musicInfoResult.getMusicName());
                TextView textView = (TextView) findViewById(R.id.tv_play_num);
                textView.setText("播放次数:" + StringUtil.getValue(musicInfoResult.getPlayNum()));
                if (musicInfoResult != null && musicInfoResult.getCommentList() != null) {
                    comments.addAll(musicInfoResult.getCommentList());
                }
                commentAdapter.notifyDataSetChanged();
                // The info brings every comment at once, so no more follow.
                loadMoreContainer.loadMoreFinish(comments.isEmpty(), false);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                completeRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, isShowLoading);
    }

    /**
     * 加载歌曲图片
     */
    private void loadCover(String url) {
        // Glide is bound to the application rather than to the activity, so the load is not tied
        // to this screen's lifecycle.
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(url))
                .placeholder(R.color.gray_e7)
                .error(R.color.gray_e7)
                .override(ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(140f))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(coverView);
    }

    /**
     * Does nothing when passed null.
     */
    private void completeRefresh(PtrClassicFrameLayout ptrClassicFrameLayout) {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    private void bindLoadHandlers() {
        // Both handlers call loadMusicInfo(false), so pull-down and load-more each re-fetch the
        // whole info without the loading view.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks commentListView rather than the content argument, so a pull only starts a
                // refresh when the comment list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, commentListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMusicInfo(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadMusicInfo(false);
            }
        });
        // Load-more fires on its own when the list reaches its end while the last load said more
        // may follow.
        loadMoreContainer.setAutoLoadMore(true);
    }

    /**
     * 弹出输入确认对话框
     */
    private void showDasanDialog() {
        // cancelable(false) means back and outside taps do not close the dialog; only the close,
        // cancel and confirm views do.
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        confirmDialog = builder
                .cancelable(false)
                .view(R.layout.dialog_confirm_dasan)
                .heightDimenRes(R.dimen.dialg_height3)
                .widthDimenRes(R.dimen.dialg_width)
                .style(R.style.Dialog)
                .addConfirmListener(R.id.tv_confirm, R.id.et_record_name, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(String input, View rootView) {
                        // The dialog closes before submitting, so the typed text travels only
                        // through the input argument.
                        confirmDialog.dismiss();
                        submitDasan(input);
                    }
                })
                .addViewOnclick(R.id.tv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .build();
        // The input view is read from the builder after build(), once the dialog layout exists.
        builder.getInputView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENDCALL) {
                    submitDasan(builder.getInputView().getText().toString());
                }
                // Returning false leaves every key, including the two that submit, to the view's
                // normal key handling.
                return false;
            }
        });
        confirmDialog.show();
    }

    /**
     * 添加到歌单对话框
     */
    private void showMusicSheetDialog(boolean isShowLoading, final View view) {
        // Asks for page 1 with MAX_LIMIT as the page size, so the dialog lists only what fits on
        // that one page.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("pageNum", 1);
        map.put("pageSize", AppConfig.MAX_LIMIT);
        map.put("type", 1);

        // The tapped view stays disabled while the request runs and the dialog is open, so
        // repeated taps cannot open a second dialog.
        view.setClickable(false);
        view.setEnabled(false);

        NetClient<List<MusicSheet>> requestClient = new NetClient<>(ApiUrls.USER_URL);
        requestClient.sendReq("my/musicsheet", new TypeToken<List<MusicSheet>>() {
        }.getType(), map, new NetCallBack<List<MusicSheet>>() {

            @Override
            public void onSuccess(List<MusicSheet> musicSheets, String msg) {
                statefulLayout.showContent();
                AddToSongSheetDialog musicSheetDialog = new AddToSongSheetDialog(MusicInfoActivity.this, musicSheets, statefulLayout, musicId);
                musicSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The view comes back only when the dialog closes; the failure branch
                        // re-enables it at once.
                        view.setClickable(true);
                        view.setEnabled(true);
                    }
                });
                musicSheetDialog.show();
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                view.setClickable(true);
                view.setEnabled(true);
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, isShowLoading);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_info;
    }

    @Override
    public void initViews() {
        bindLoadHandlers();
        commentAdapter = new CommentListAdapter2(this, comments);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        commentAdapter.setStatefulLayout(statefulLayout);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is colored by whether the text is empty: "" gives gray_85, and
                // "a" gives the theme color.
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_85));
                } else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.theme));
                }
            }
        });
    }

    @Override
    public void initData() {
        // Only the extras and views are set here; the first network load starts later, in
        // onAfterViews.
        musicId = getIntent().getStringExtra("musicId");
        coverUrl = getIntent().getStringExtra("imgUrl");
        coverView = (ImageView) findViewById(R.id.img_song_top);
        addSongView = (ImageView) findViewById(R.id.ivAddSong);
        collectView = (ImageView) findViewById(R.id.img_dz);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicinfo);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicinfo);
        commentListView = (ListView) findViewById(R.id.lv_musicinfo);
        emptyView = (TextView) findViewById(R.id.tv_musicinfo_empty);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);

        // The header layout is added before the adapter is set in initViews, so it sits above the
        // comments.
        commentListView.addHeaderView(View.inflate(this, R.layout.activity_music_info_header, null));

        // Shows the cover passed in by the caller right away, before the info request returns its
        // own cover.
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCover(coverUrl);
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // This first load is the only one that passes true; every later reload passes false.
        loadMusicInfo(true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
        findViewById(R.id.img_dz).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_play).setOnClickListener(this);
        findViewById(R.id.ivDaSan).setOnClickListener(this);
        addSongView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_send_comment:
                // Empty text stops the send before the login check. TextUtils.isEmpty only catches
                // length 0, so text made only of spaces is still sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    ToastUtils.show("评论内容不能为空");
                    return;
                }
                if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                    // Goes to LoginActivity with index 3 and closeLoginSuccess true and returns
                    // without sending; the comment stays in the input for a later tap.
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("index", 3);
                    intent.putExtra("closeLoginSuccess", true);
                    startActivity(intent);
                    return;
                }
                sendComment(musicId, commentInput.getText().toString());
                break;
            case R.id.img_dz:
                if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("index", 3);
                    intent.putExtra("closeLoginSuccess", true);
                    startActivity(intent);
                    return;
                }
                // The tag holds the drawable id set in loadMusicInfo, or 1 / 0 once a collect or
                // cancel has answered (InterfaceUtil tags the icon so). Collect does nothing until
                // the info has loaded.
                if (collectView.getTag() == null) {
                    return;
                }
                // Both forms of each state are accepted: the drawable id or 1 means collected and
                // cancels, the drawable id or 0 means not collected and collects. Any other tag
                // value falls through and does nothing.
                if ((int) collectView.getTag() == R.mipmap.icon_sc_active || (int) collectView.getTag() == 1) {//收藏成功之后，点击取消收藏
                    InterfaceUtil.collectCancle(statefulLayout, musicId, 1, collectView, true);
                } else if ((int) collectView.getTag() == R.mipmap.icon_star_list || (int) collectView.getTag() == 0) {//还没收藏，点击收藏歌曲
                    InterfaceUtil.collectCreate(statefulLayout, musicId, 1, collectView, true);
                }
                break;
            case R.id.img_play:
                if (musicInfo == null) {
                    return;
                }
                //如果收费，则判断下个人是不是VIP
                if (musicInfo.getIsVip() == 1) {
                    // The callback is stored in InterfaceUtil's static field before isVip is
                    // called, so it is in place when the check answers; PlayActivity opens only
                    // when that answer is 1.
                    InterfaceUtil.isVipCallBack = new InterfaceUtil.isVipCallBack() {
                        @Override
                        public void isVipCallBack(int isVip, String msg) {
                            if (isVip == 1) {//是VIP则跳
                                Intent intent = new Intent(MusicInfoActivity.this, PlayActivity.class);
                                intent.putExtra("name", musicInfo.getMusicName());
                                // The music URL goes through getVideoRealUrl, while the cover is
                                // passed as stored.
                                intent.putExtra("musicUrl", StringUtil.getVideoRealUrl(musicInfo.getMusicUrl()));
                                intent.putExtra("imgUrl", musicInfo.getCoverImg());
                                intent.putExtra("musicId", musicInfo.getMusicId());
                                intent.putExtra("isCollect", musicInfo.getIsCollect());
                                intent.putExtra("autoPlay", true);
                                intent.putExtra("artist", musicInfo.getCreator());
                                intent.putExtra("lrcPath", musicInfo.getLrcPath());
                                intent.putExtra("isVip", musicInfo.getIsVip());
                                startActivity(intent);
                            }
                        }
                    };
                    InterfaceUtil.isVip(statefulLayout, MusicInfoActivity.this);
                } else {//不是VIP歌曲，正常播放
                    Intent intent = new Intent(MusicInfoActivity.this, PlayActivity.class);
                    intent.putExtra("name", musicInfo.getMusicName());
                    intent.putExtra("musicUrl", StringUtil.getVideoRealUrl(musicInfo.getMusicUrl()));
                    intent.putExtra("imgUrl", musicInfo.getCoverImg());
                    intent.putExtra("musicId", musicInfo.getMusicId());
                    intent.putExtra("isCollect", musicInfo.getIsCollect());
                    intent.putExtra("autoPlay", true);
                    intent.putExtra("artist", musicInfo.getCreator());
                    intent.putExtra("lrcPath", musicInfo.getLrcPath());
                    intent.putExtra("isVip", musicInfo.getIsVip());
                    startActivity(intent);
                }
                break;
            case R.id.img_share:
                // Opens a board with five platforms; nothing is built until a platform is picked
                // there.
                new ShareAction(this).withText("分享平台").setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                                // The share link and its text are built when a platform is picked.
                                // The share itself is sent only in onResourceReady, after the
                                // bitmap for coverUrl (the intent extra) is ready, so it happens
                                // asynchronously. Nothing is shared until the info has loaded.
                                if (musicInfo == null) {
                                    return;
                                }
                                // The link is SHARE_URL, then TYPE_PRIMARY, then "&id=" and
                                // musicId, with the song name as its title and the creator as its
                                // description.
                                shareMedia = new UMWeb(ApiUrls.SHARE_URL + ApiUrls.TYPE_PRIMARY + "&id=" + musicId);
                                shareMedia.setTitle(musicInfo.getMusicName());
                                shareMedia.setDescription(musicInfo.getCreator());
                                //缩略图
                                Glide.with(MusicApp.getInstance()).load(coverUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        UMImage image = new UMImage(MusicInfoActivity.this, bitmap);
                                        shareMedia.setThumb(image);
                                        new ShareAction(MusicInfoActivity.this).withMedia(shareMedia)
                                                .setPlatform(share_media)
                                                .setCallback(shareListener)
                                                .share();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                                        // Without a thumbnail the link is shared as it is.
                                        new ShareAction(MusicInfoActivity.this).withMedia(shareMedia)
                                                .setPlatform(share_media)
                                                .setCallback(shareListener)
                                                .share();
                                    }
                                });
                            }
                        }).open();
                break;
            // Adding to a sheet needs a stored user id, like sending a comment and collecting; the
            // tapped view is passed so it can be disabled while the request runs.
            case R.id.ivAddSong:
                if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("index", 3);
                    intent.putExtra("closeLoginSuccess", true);
                    startActivity(intent);
                    return;
                }
                showMusicSheetDialog(true, addSongView);
                break;
            // The dasan dialog opens without a login check.
            case R.id.ivDaSan:
                showDasanDialog();
                break;
        }
    }

    /**
     * The same listener is attached to every share sent from this screen; each result shows a
     * toast naming the platform.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success is logged under the tag "plat" before the toast.
            lib.util.log.Logger.logTagged("plat", "platform" + platform);
            Toast.makeText(MusicInfoActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicInfoActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The error message is logged only when a Throwable is given, but the failure toast
            // shows either way.
            if (t != null) {
                lib.util.log.Logger.logTagged("throw", "throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share shows a toast and is not logged.
            Toast.makeText(MusicInfoActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
