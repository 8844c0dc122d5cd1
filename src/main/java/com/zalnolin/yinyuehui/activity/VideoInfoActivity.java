/*
 * Shows one video's detail screen: its player, collect star, play count and comment list, all
 * filled from a "video/info" request keyed by the videoId passed in the intent. initData finds the
 * views and reads the extras, and initViews then wires refresh, load-more, the comment adapter and
 * the send-button colour; initViews uses views that initData found, so initData must run first.
 * onAfterViews makes the first load with playback. Pull-to-refresh, load-more and a successful
 * comment post all repeat the same load without restarting playback. Each load replaces the shared
 * comment list and stores the response in videoModel, which the share board reads.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicComment;
import com.zalnolin.yinyuehui.model.VideoResultModel;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.wanlian.yinyuehui.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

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
 * Description: 视频详情
 */
public class VideoInfoActivity extends BaseActivity
{

    /**
     * Cover image path from the intent, used only for the player's thumbnail.
     */
    private String imgUrl;
    /**
     * Video id from the intent, sent with every info, comment and collect request; getStringExtra
     * gives null when the extra is absent.
     */
    private String videoId;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    /**
     * The same list instance is handed to the adapter, so loads clear and refill it in place
     * instead of replacing it.
     */
    private List<MusicComment> comments = new ArrayList<>();
    private TextView emptyView;
    private EditText commentEdit;
    private TextView sendButton;
    private CommentListAdapter2 commentAdapter;
    /**
     * Last successful info response; it stays null until the first load returns, and it may be
     * null again if the server sends no body.
     */
    private VideoResultModel videoModel;
    private JCVideoPlayerStandard videoPlayer;
    private ImageView collectIcon;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_video_info;
    }

    /**
     * Posts the stored user id, the text and the video id to "video/comment". On success it clears
     * the input and reloads the info with both flags false, so the new comment appears without the
     * player being set up again. On failure the server message is shown.
     */
    private void sendComment(String videoId, String content)
    {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        paramsMap.put("content", content);
        paramsMap.put("videoId", videoId);
        new NetClient<Integer>(ApiUrls.OTHER_URL).sendReq("video/comment", Integer.class, paramsMap, new NetCallBack<Integer>()
        {
            @Override
            public void onSuccess(Integer res, String msg)
            {
                statefulLayout.showContent();
                commentEdit.setText("");
                loadVideoInfo(false,false);
            }

            @Override
            public void onFailure(BaseResBody error)
            {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, true);
    }


    /**
     * isFirst is passed straight to NetClient.sendReq as its last argument, and isPlay decides
     * whether the player is set up with the returned URL. For example, onAfterViews calls (true,
     * true), while refresh, load-more and a posted comment call (false, false), so the playing
     * video is not reset.
     */
    private void loadVideoInfo(boolean isFirst, boolean isPlay)
    {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        paramsMap.put("videoId", videoId);

        TypeToken<VideoResultModel> typeToken = new TypeToken<VideoResultModel>()
        {
        };
        new NetClient<VideoResultModel>(ApiUrls.OTHER_URL).sendReq("video/info", typeToken.getType(), paramsMap, new NetCallBack<VideoResultModel>()
        {
            @Override
            public void onSuccess(VideoResultModel res, String msg)
            {
                // The content view is shown and the refresh spinner stopped before the null check,
                // so an empty response still ends the refresh. videoModel then takes the null
                // value too.
                statefulLayout.showContent();
                videoModel = res;
                finishRefresh(refreshLayout);
                if (res == null)
                    return;

                if (res.getIsVip() == 0)
                {
                    videoPlayer.K(0);
                }
                // For isVip 1, a callback is stored in the static InterfaceUtil.isVipCallBack
                // before the check starts. Only a reply with state 1 passes its videoUrl on to the
                // player.
                if (res.getIsVip() == 1)
                {
                    InterfaceUtil.isVipCallBack = new InterfaceUtil.isVipCallBack()
                    {
                        @Override
                        public void isVipCallBack(int state, String videoUrl)
                        {
                            if (state == 1)
                            {
                                videoPlayer.K(1);
                                videoPlayer.M(videoUrl);
                            }
                        }
                    };
                    InterfaceUtil.isVip(statefulLayout,VideoInfoActivity.this);
                }

                if (isPlay)
                {
                    // Playback uses the URL from StringUtil.getVideoRealUrl, not the raw value
                    // from the response.
                    playVideo(StringUtil.getVideoRealUrl(res.getVideoUrl()), StringUtil.getValue(res.getVideoName()));
                }
                Logger.logMessage(res.getCoverImg());

                // isCollect is a boxed Integer, so null counts as not collected. The icon's
                // resource id also goes into the view tag, which onClick reads to pick collect or
                // cancel.
                if (res.getIsCollect() != null && res.getIsCollect() == 1)
                {
                    collectIcon.setImageResource(R.mipmap.icon_sc_active);
                    collectIcon.setTag(R.mipmap.icon_sc_active);
                } else
                {
                    collectIcon.setImageResource(R.mipmap.icon_star_list);
                    collectIcon.setTag(R.mipmap.icon_star_list);
                }

                // Clearing first means every load replaces the list instead of appending; a
                // response with no comment list leaves it empty.
                comments.clear();
                setTitle(res.getVideoName());
                ((TextView) findViewById(R.id.tv_play_num)).setText("播放次数:" + StringUtil.getValue(res.getPlayNum()));
                if (res != null && res.getCommentList() != null)
                    comments.addAll(res.getCommentList());
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResBody error)
            {
                // On failure the spinner stops and the server message is shown, while the comments
                // and videoModel keep their previous values.
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, isFirst);

    }

    /**
     * Null-safe, so callbacks that arrive before or without a refresh layout do nothing.
     */
    private void finishRefresh(PtrClassicFrameLayout view)
    {
        if (view != null)
            view.refreshComplete();
    }


    /**
     * Pull-to-refresh and load-more both issue the same full info request without playback;
     * neither pages through comments.
     */
    private void setupRefreshAndLoadMore()
    {
        refreshLayout.setPtrHandler(new PtrDefaultHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // Checks the list view rather than the passed content view, so a pull starts only
                // when the comment list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                loadVideoInfo(false,false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler()
        {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer)
            {
                loadVideoInfo(false,false);
            }
        });
        // Auto load-more starts the handler when the list reaches its end, without a tap.
        loadMoreContainer.setAutoLoadMore(true);
    }

    private void playVideo(String url, String title)
    {
        videoPlayer.setUp(url, 0, title);
    }

    @Override
    public void initViews()
    {
        setupRefreshAndLoadMore();
        // The adapter gets the same comments list that loadVideoInfo clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        commentAdapter = new CommentListAdapter2(this, comments);
        listView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        commentAdapter.setStatefulLayout(statefulLayout);

        commentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Only changes the send button's colour, gray when the text is empty and the theme
            // colour otherwise; onClick still checks for empty text itself.
            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString()))
                {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_85));
                } else
                {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.theme));
                }
            }
        });
    }

    @Override
    public void initData()
    {
        imgUrl = getIntent().getStringExtra("imgUrl");
        videoId = getIntent().getStringExtra("videoId");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicinfo);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicinfo);
        listView = (ListView) findViewById(R.id.lv_musicinfo);
        emptyView = (TextView) findViewById(R.id.tv_musicinfo_empty);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        collectIcon = (ImageView) findViewById(R.id.img_sc);

        // The header is added here, before initViews sets the adapter, so it sits above the
        // comment rows.
        listView.addHeaderView(ListView.inflate(this, R.layout.activity_music_info_header, null));

        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_view);
        // Glide loads the cover into the player's thumbnail using the application context, so the
        // request is not tied to this activity.
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(imgUrl)).into(videoPlayer.thumbImageView);

        // A plain tap on the player is passed on as a long click.
        videoPlayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                videoPlayer.performLongClick();
            }
        });

    }

    @Override
    public void onAfterViews()
    {
        super.onAfterViews();
        // The first load uses isFirst and isPlay both true, so the player is set up with the video
        // as soon as its info arrives.
        loadVideoInfo(true,true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // All four views route their clicks to this activity's onClick.
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
        findViewById(R.id.img_sc).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_play).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to the share SDK so it can finish a share started
        // from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a toast for each share outcome with the platform name; on error it also logs the
     * throwable's message when there is one.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.logTagged("plat", "platform" + platform);

            Toast.makeText(VideoInfoActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(VideoInfoActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Logger.logTagged("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(VideoInfoActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed()
    {
        // When the player reports that it handled back, the activity stays open; otherwise the
        // default back behaviour runs.
        if (JCVideoPlayer.backPress())
        {

        } else
        {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_send_comment:
            {
                // Blank text is refused with a toast, so no request is sent.
                if (TextUtils.isEmpty(commentEdit.getText().toString()))
                {
                    ToastUtils.show("评论内容不能为空");
                    return;
                }
                sendComment(videoId, commentEdit.getText().toString());
                break;
            }
            case R.id.img_sc:
            {
                // The tag holds the icon id set in loadVideoInfo, or 1 / 0 once a collect or cancel
                // has answered. The collected icon cancels the collection; the plain star creates it.
                // Nothing happens until the info has loaded.
                if (collectIcon.getTag() == null)
                {
                    return;
                }
                // A tag that is neither an icon id nor 1 or 0 matches no branch, so the tap does
                // nothing.
                if (((int)collectIcon.getTag()) == R.mipmap.icon_sc_active || ((int)collectIcon.getTag()) == 1)
                {
                    InterfaceUtil.collectCancle(statefulLayout,videoId,3,collectIcon,true);
                }else if (((int)collectIcon.getTag()) == R.mipmap.icon_star_list || ((int)collectIcon.getTag()) == 0)
                {
                    InterfaceUtil.collectCreate(statefulLayout,videoId,3,collectIcon,true);
                }

                break;
            }
            case R.id.img_share:
            {
                // The board lists five platforms; picking one builds a web share from videoModel
                // and sends it with shareListener.
                new ShareAction(this).withText("分享平台")
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                                // video info not loaded yet
                                if (videoModel == null) {
                                    return;
                                }
                                // Shares the raw videoUrl from the response, not the
                                // getVideoRealUrl form used for playback.
                                UMWeb video = new UMWeb(videoModel.getVideoUrl());//网络视频
                                video.setTitle(videoModel.getVideoName());
                                video.setDescription(videoModel.getVideoName());
                                video.setThumb(new UMImage(VideoInfoActivity.this, R.mipmap.logo));
                                new ShareAction(VideoInfoActivity.this).withMedia(video).setPlatform(platform).setCallback(shareListener).share();
                            }
                        }).open();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player when the screen loses focus, so playback does not
        // continue in the background.
        JCVideoPlayer.releaseAllVideos();

    }
}
