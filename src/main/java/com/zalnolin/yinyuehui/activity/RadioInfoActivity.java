/*
 * Shows one radio program: it loads the program's info and comment list from the server, plays or
 * pauses its stream through the play service, collects or uncollects it, shares it, posts comments
 * and sends the text typed into the 打三 dialog. initViews uses views that initData looks up, so
 * initData must run first. onAfterViews then starts the first info load. radioInfo is set by each
 * successful load and read by play, share, togglePlay and addRadioToPlaylist. Across visits, the
 * shared-data key KEY_RADIO_ID records which radio was last started here, and initPlayOrPause
 * reads it to pick the starting button state.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import lib.util.log.Logger;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.CommentListAdapter2;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.MusicComment;
import com.zalnolin.yinyuehui.model.RadioInfoResult;
import com.zalnolin.yinyuehui.service.MusicPlayerListener;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电台界面
 */
public class RadioInfoActivity extends BaseActivity implements MusicPlayerListener {
    /**
     * Local store of played items. addRadioToPlaylist writes each loaded radio here, then reads
     * the whole list back to find this radio's index.
     */
    private MusicDao musicDao;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private EditText commentInput;
    private TextView sendButton;
    private ImageView collectButton, playButton;
    private List<MusicComment> commentList = new ArrayList<>();
    private CommentListAdapter2 commentAdapter;
    /**
     * Taken from the intent extra "pgId". It is sent as pgId in the info request, as radioId in
     * the comment request, and used as the music id.
     */
    private String radioId;

    /**
     * Starts from the saved radio id in initPlayOrPause. togglePlay and the play-service callbacks
     * flip it, and togglePlay reads it to choose pause or play.
     */
    private boolean isPlaying;
    //该值只作为第一次播放的flag
    private boolean firstPlay = true;
    /**
     * Read from the intent extra "imagUrl" and used only for the top image in initData.
     */
    private String imageUrl;
    /**
     * One Music object kept for the activity's life. togglePlay rewrites its fields on every
     * click, but it is handed to the service only on the first play.
     */
    private Music music = new Music();
    /**
     * Keeps the play-count request to once per activity instance, whichever play branch runs
     * first.
     */
    private boolean playCountRecorded = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_radio_info;
    }

    /**
     * Rebuilt each time a share platform is picked. The Glide callbacks read this field when the
     * cover finishes loading.
     */
    private UMWeb shareWeb;
    /**
     * Held in a field because the dialog's listeners are created before build() returns, and they
     * dismiss it through this reference.
     */
    private ConfirmDialog dialog;
    /**
     * Null until the first successful load. A success that carries a null result also sets it back
     * to null.
     */
    private RadioInfoResult radioInfo;
    /**
     * Messages 2 and 3 copy a Boolean from msg.obj into isPlaying, and message 1 is ignored. Any
     * other obj type would fail the cast.
     */
    private Handler playStateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    isPlaying = (Boolean) msg.obj;
                    break;
                case 3:
                    isPlaying = (Boolean) msg.obj;
                    break;
            }
        }
    };

    /**
     * Reports the share outcome for each platform as a toast on the application context; onStart
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.logTagged("plat", "platform" + platform);
            Toast.makeText(MusicApp.getInstance(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                // Only the message is logged, and only when a throwable is given.
                Logger.logTagged("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicApp.getInstance(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The first load passes true as the last request argument. The refresh, load-more and
        // post-comment reloads all pass false.
        loadRadioInfo(true);
    }

    @Override
    public void initViews() {

        // The pull and load-more handlers use refreshLayout, loadMoreContainer and listView, which
        // initData has already found.
        initListeners();
        commentAdapter = new CommentListAdapter2(this, commentList);
        listView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        // statefulLayout comes from the base class and is shared with the requests, which show it
        // during loading.
        commentAdapter.setStatefulLayout(statefulLayout);

        // Only the send button's color tracks the input: gray when empty, theme color otherwise.
        // onClick checks for empty text again before sending.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_85));
                } else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.theme));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    public void initData() {

        musicDao = new MusicDao(this);
        radioId = getIntent().getStringExtra("pgId");
        imageUrl = getIntent().getStringExtra("imagUrl");
        collectButton = (ImageView) findViewById(R.id.img_dz);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicinfo);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicinfo);
        listView = (ListView) findViewById(R.id.lv_musicinfo);
        emptyView = (TextView) findViewById(R.id.tv_musicinfo_empty);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        listView.setEmptyView(emptyView);

        // The header goes in here, before initViews sets the adapter. On older Android versions,
        // addHeaderView after setAdapter throws.
        listView.addHeaderView(ListView.inflate(this, R.layout.activity_music_info_header, null));

        playButton = (ImageView) findViewById(R.id.img_play);
        // Needs radioId and playButton, both set above.
        initPlayOrPause();

        // With no image extra, or an empty one, the top image keeps its layout default.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .into((ImageView) findViewById(R.id.img_song_top));
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events stop reaching this
        // instance once it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        if (msg.getMsgCode() == EventBusFatory.EVENTBUSMSG_PLAY_RADIO) {
            Bundle bd = msg.getBd();
            bd.getString("id");
            bd.getBoolean("isPlayIng");
        }

    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // The activity is the listener for all five views, and onClick dispatches on the view id.
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
        findViewById(R.id.img_dz).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_play).setOnClickListener(this);
        findViewById(R.id.ivDaSan).setOnClickListener(this);
    }

    @Override
    public void onMusicChanged(com.zalnolin.yinyuehui.model.Music music) {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onPlayStarted() {
        // Clearing firstPlay makes the next togglePlay resume with playPause instead of handing
        // the music object to play again.
        firstPlay = false;
        isPlaying = true;
        playButton.setImageResource(R.drawable.selector_btn_play_pause);
    }

    @Override
    public void onPlayStopped() {
        // Also clears firstPlay, so a later play click resumes through playPause.
        firstPlay = false;
        isPlaying = false;
        playButton.setImageResource(R.drawable.selector_btn_play);
    }

    @Override
    public void onPositionChanged(int currentPosition) {

    }

    @Override
    public void onBufferChanged(int percent) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_send_comment:
                // Only a truly empty string is refused, so text made of spaces is still sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    ToastUtils.show("评论内容不能为空");
                    return;
                }

                sendComment(radioId, commentInput.getText().toString());
                break;
            case R.id.img_play:
                // Radios with isVip == 1 play only after the membership check answers code 1. Any
                // other code leaves the button and the saved radio id as they were. Nothing plays
                // until the info has loaded.
                if (radioInfo == null) {
                    return;
                }
                // The answer arrives through the shared static callback, so it is set before isVip
                // starts the check. Later clicks replace it with a new one.
                if (radioInfo.getIsVip() == 1) {
                    InterfaceUtil.isVipCallBack = new InterfaceUtil.isVipCallBack() {
                        @Override
                        public void isVipCallBack(int code, String msg) {
                            if (code == 1) {
                                togglePlay();
                                // Example: the first approved click counts one play; every later
                                // click in this activity only toggles. The value 2 is the same
                                // type code used for collect, 打三 and the saved Music.
                                if (!playCountRecorded) {
                                    InterfaceUtil.playNum(radioId,
                                            2,
                                            statefulLayout, ((TextView) findViewById(R.id.tv_play_num)));
                                    playCountRecorded = true;
                                }
                            }
                        }
                    };

                    InterfaceUtil.isVip(statefulLayout, this);
                } else {
                    togglePlay();

                    // Same one-time play-count rule as the VIP branch, applied to the first click.
                    if (!playCountRecorded) {
                        InterfaceUtil.playNum(radioId,
                                2,
                                statefulLayout, ((TextView) findViewById(R.id.tv_play_num)));
                        playCountRecorded = true;
                    }
                }
                break;

            case R.id.img_dz:
                // The tag holds the drawable id set in loadRadioInfo, or 1 / 0 once a collect or
                // cancel has answered, and it decides between cancel and create. Nothing happens
                // until the info has loaded.
                if (collectButton.getTag() == null) {
                    return;
                }
                // Example: a load with isCollect 1 sets the tag to icon_sc_active, so this click
                // cancels. A tag of 0 leads to collectCreate, and any other value does nothing.
                if ((Integer) collectButton.getTag() == R.mipmap.icon_sc_active || (Integer) collectButton.getTag() == 1) {
                    InterfaceUtil.collectCancle(statefulLayout, radioId, 2, collectButton, true);
                } else if ((Integer) collectButton.getTag() == R.mipmap.icon_star_list || (Integer) collectButton.getTag() == 0) {
                    InterfaceUtil.collectCreate(statefulLayout, radioId, 2, collectButton, true);
                }

                break;
            case R.id.img_share://分享
            {

                // Opens the share board with five platforms. The callback below runs for the one
                // the user picks.
                new ShareAction(this)
                        .withText("分享平台")
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform platform, SHARE_MEDIA share_media) {
                                // The web share is built only after a platform is picked, so it
                                // uses the current radioInfo and radioId.
                                // radio info not loaded yet
                                if (radioInfo == null) {
                                    return;
                                }
                                // Example: the link is SHARE_URL, then TYPE_SECONDARY, then "&id="
                                // and the radio id.
                                shareWeb = new UMWeb(ApiUrls.SHARE_URL + ApiUrls.TYPE_SECONDARY + "&id=" + radioId);
                                shareWeb.setTitle(StringUtil.getValue(radioInfo.getRadioName()));
                                shareWeb.setDescription(StringUtil.getValue(radioInfo.getCreator()));

                                // Glide is started with the application instance, so the cover
                                // request follows the app's lifecycle, not this activity's.
                                // Sharing happens on both success and failure.
                                Glide.with(MusicApp.getInstance()).load(radioInfo.getCoverImg()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                        UMImage image = new UMImage(RadioInfoActivity.this,
                                                resource);
                                        shareWeb.setThumb(image);
                                        new ShareAction(RadioInfoActivity.this)
                                                .withMedia(shareWeb)
                                                .setPlatform(share_media)
                                                .setCallback(shareListener)
                                                .share();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                                        // Without a thumbnail the link is shared as it is.
                                        new ShareAction(RadioInfoActivity.this)
                                                .withMedia(shareWeb)
                                                .setPlatform(share_media)
                                                .setCallback(shareListener)
                                                .share();
                                    }
                                });

                            }
                        }).open();
            }

            break;
            case R.id.ivDaSan://打三
                // The text typed into this dialog is sent through tipRadio.
                showTipDialog();
                break;

        }
    }

    /**
     * Posts the user id, the text and the radio id to radio/comment. On success it clears the
     * input and reloads the full info, so the new comment shows up through the normal reload.
     */
    private void sendComment(final String radioId, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("content", content);
        params.put("radioId", this.radioId);

        NetClient<Integer> client = new NetClient<Integer>(ApiUrls.OTHER_URL);
        client.sendReq("radio/comment", Integer.class,
                params, new NetCallBack<Integer>() {
                    @Override
                    public void onSuccess(Integer result, String msg) {
                        statefulLayout.showContent();
                        commentInput.setText("");
                        loadRadioInfo(false);
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, true);
    }

    //点击打三提交后的打三请求
    private void tipRadio(String description) {
        // Type 2 is the same code used for this radio in collect and play-count calls.
        InterfaceUtil.dasan(statefulLayout, this, 2, radioId, description);
    }

    /**
     * Fetches radio/info for this radio and the current user. On success it refreshes the collect
     * state, title, play count and comments, then records the radio in the local playlist. On
     * failure it ends the pull refresh and shows the server message.
     */
    private void loadRadioInfo(final boolean show) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pgId", radioId);

        NetClient<RadioInfoResult> client = new NetClient<RadioInfoResult>(ApiUrls.OTHER_URL);
        client.sendReq("radio/info", new TypeToken<RadioInfoResult>() {
                }.getType(),
                params, new NetCallBack<RadioInfoResult>() {
                    @Override
                    public void onSuccess(RadioInfoResult result, String msg) {
                        statefulLayout.showContent();
                        // Set before the null check, so a null result leaves play and share
                        // returning early.
                        radioInfo = result;
                        finishRefresh(refreshLayout);
                        // The play button is shown even when the result is null.
                        playButton.setVisibility(View.VISIBLE);
                        if (result == null) {
                            return;
                        }
                        // A full replace, not an append. Example: 3 comments shown and the server
                        // returns 4, so the list then holds 4 rows, not 7.
                        commentList.clear();
                        // isCollect is an Integer, so null is checked first; null and any value
                        // other than 1 show the uncollected star.
                        if (result.getIsCollect() != null && result.getIsCollect() == 1) {
                            collectButton.setImageResource(R.mipmap.icon_sc_active);
                            collectButton.setTag(R.mipmap.icon_sc_active);
                        } else {
                            collectButton.setImageResource(R.mipmap.icon_star_list);
                            collectButton.setTag(R.mipmap.icon_star_list);
                        }
                        setTitle(result.getRadioName());
                        final TextView playNumber = ((TextView) findViewById(R.id.tv_play_num));
                        playNumber.setText("播放次数:" + StringUtil.getValue(result.getPlayNum()));
                        if (result != null && result.getCommentList() != null) {

                            commentList.addAll(result.getCommentList());
                        }
                        commentAdapter.notifyDataSetChanged();
                        // The info brings every comment at once, so no more follow.
                        loadMoreContainer.loadMoreFinish(commentList.isEmpty(), false);

                        // Runs on every successful load, including pull refreshes, load-more calls
                        // and the reload after a comment.
                        addRadioToPlaylist();

                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        finishRefresh(refreshLayout);
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, show);
    }

    /**
     * Saves this radio as a Music row with type 2, collect 0 and the current time. It asks the
     * service to reload its list, then stores this radio's index in the stored list as the current
     * position. It reads radioInfo, so it needs a non-null result.
     */
    private void addRadioToPlaylist() {
        getPlayService().setOnPlayEventListener(this);

        Music music = new Music();
        music.setTitle(radioInfo.getRadioName());
        music.setMusicId(radioId);
        music.setCoverPath(radioInfo.getCoverImg());
        music.setPath(radioInfo.getRadioUrl());
        music.setIsCollect(0);
        music.setMusicType(2);
        // The pattern gives year-month-day and 24-hour hour:minute:second, in the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(new Date());
        music.setTime(dateString);
        musicDao.saveMusic(music);

        if (getPlayService() != null) {
            getPlayService().updateMusicList();
        }

        // The loop does not stop at the first match, so the last matching index wins. Example: the
        // id at indexes 1 and 4 saves 4. With an empty radioId, every row is skipped and no
        // position is written.
        List<Music> musicList = musicDao.getAllMusic();
        if (musicList != null && musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i) == null || TextUtils.isEmpty(radioId)) {
                    continue;
                }

                if (musicList.get(i).getMusicId().equals(radioId)) {
                    MusicApp.getSharedData().putInt("music_current_position", i);
                }
            }
        }
        // The stream URL is saved next to the position above.
        MusicApp.getSharedData().putString(AppConfig.KEY_MUSIC_URL, radioInfo.getRadioUrl());

    }

    private void stopPlayback() {
        getPlayService().playPause();
    }

    /**
     * Ends the pull animation; a null layout is ignored.
     */
    private void finishRefresh(PtrClassicFrameLayout layout) {
        if (null != layout) {
            layout.refreshComplete();
        }
    }

    private void sendActionBroadcast(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    private void initListeners() {

        // A pull starts only when the list is scrolled to its top.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the whole info, comments included.
                loadRadioInfo(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load more also reloads the whole info, since it brings every comment at once.
                loadRadioInfo(false);
            }
        });
        // With auto load more, reaching the end of the list calls onLoadMore while the last load
        // said more may follow.
        loadMoreContainer.setAutoLoadMore(true);
    }

    //打三弹窗
    private void showTipDialog() {
        // The dialog cannot be cancelled by touching outside. Confirm, close and cancel all
        // dismiss it, and only confirm sends the typed text.
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        dialog = builder.cancelable(false).view(R.layout.dialog_confirm_dasan)
                .heightDimenRes(R.dimen.dialg_height3).widthDimenRes(R.dimen.dialg_width).style(R.style.Dialog)
                .addConfirmListener(R.id.tv_confirm, R.id.et_record_name, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(String etInput, View view) {
                        // Dismissed first, then the input text is sent through tipRadio.
                        dialog.dismiss();
                        tipRadio(etInput);

                    }
                })
                .addViewOnclick(R.id.tv_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).addViewOnclick(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        })
                .build();
        // The key codes UNKNOWN and ENDCALL also send the typed text. Returning false lets the
        // input field handle the key as usual.
        builder.getInputView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENDCALL) {
                    tipRadio(builder.getInputView().getText().toString());
                }
                return false;
            }
        });
        dialog.show();
    }


    //根据保存的电台id设置播放按钮状态
    private void initPlayOrPause() {
        // Example: if the saved KEY_RADIO_ID equals this radio's id, the pause icon shows and
        // isPlaying starts true. Otherwise, or with no id, the play icon shows.
        if (!TextUtils.isEmpty(radioId)
                && radioId.equals(MusicApp.getSharedData().getString(AppConfig.KEY_RADIO_ID))) {
            playButton.setImageResource(R.drawable.selector_btn_play_pause);
            isPlaying = true;
        } else {
            playButton.setImageResource(R.drawable.selector_btn_play);
            isPlaying = false;
        }
    }

    /**
     * Refreshes the shared music object from radioInfo, then flips between pause and play. The
     * first start hands the music to play, and later starts resume with playPause. The saved
     * KEY_RADIO_ID follows the state, so reopening the screen shows the matching icon.
     */
    private void togglePlay() {
        music.setType(Music.Type.ONLINE);
        music.setTitle(radioInfo.getRadioName());
        music.setPath(radioInfo.getRadioUrl());
        music.setCoverPath(radioInfo.getCoverImg());
        music.setMusicId(radioId);

        if (isPlaying) {
            // The empty id means no radio is marked as playing, so initPlayOrPause shows the play
            // icon next time.
            MusicApp.getSharedData().putString(AppConfig.KEY_RADIO_ID, "");
            playButton.setImageResource(R.drawable.selector_btn_play);
            getPlayService().playPause();
            isPlaying = false;
        } else {
            MusicApp.getSharedData().putString(AppConfig.KEY_RADIO_ID, radioId);
            playButton.setImageResource(R.drawable.selector_btn_play_pause);
            // firstPlay is also cleared by onPlayStarted and onPlayStopped, so after any service
            // callback a start here uses playPause.
            if (firstPlay) {
                getPlayService().play(music);
                firstPlay = false;
            } else {
                getPlayService().playPause();
            }
            isPlaying = true;
        }
    }

}
