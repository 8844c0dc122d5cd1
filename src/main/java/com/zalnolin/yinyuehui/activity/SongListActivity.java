/*
 * Shows one music sheet: its cover, song count, collect state and a paged song list. Sheet id,
 * name and cover come from intent extras. initData finds the views and builds the adapter, and
 * initViews uses both, so initData must run first. onAfterViews reads the page size and sends the
 * first request. loadSongList sends user id, sheet id, pageNum and pageSize. Pull-to-refresh
 * resets pageNum to 1, load-more raises it, and a failed load-more rolls it back. "Play all" saves
 * every listed song to the local music store and opens the player on the first one.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.MusicListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.e.PlayMode;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.MusicModel;
import com.zalnolin.yinyuehui.model.MusicResultModel;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.Preferences;
import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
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

public class SongListActivity extends BaseActivity {

    private ImageView topImage;
    private TextView songCountView;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView songListView;
    private TextView emptyView;

    private MusicListAdapter songAdapter;
    /**
     * The adapter holds this same list, so changes to it show after notifyDataSetChanged.
     */
    private List<MusicModel> songs = new ArrayList<>();
    private int defaultPageSize = AppConfig.MAX_LIMIT;
    /**
     * Set from the "musicNum" extra in onAfterViews. Sent as the page size, and also compared with
     * each page's length to decide whether more pages exist.
     */
    private int pageSize;
    /**
     * 1-based page index. Page 1 replaces the list and later pages append to it.
     */
    private int pageNum = 1;

    private String sheetId;
    private String coverUrl;
    private String sheetName;
    private ImageView collectButton;

    private MusicDao localMusicStore;

    @Override
    public int getLayoutId() {
        return R.layout.activity_song_list;
    }

    @Override
    public void initViews() {
        coverUrl = getIntent().getStringExtra("musicCover");
        sheetId = getIntent().getStringExtra("musicSheetId");
        sheetName = getIntent().getStringExtra("musicSheetName");
        setTitle(sheetName);
        titlebar.setRightIcon(R.mipmap.icon_media);
        initRefreshListeners();
        // The cover from the extra is shown at once. A non-empty cover in the response loads over
        // it.
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCover(coverUrl);
        }
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is 1 when the sheet is collected and 0 otherwise, as set from each
                // response. InterfaceUtil gets the sheet id, the fixed code 4 and the button
                // itself.
                if (1 == (int) collectButton.getTag()) {
                    InterfaceUtil.collectCancle(statefulLayout, sheetId, 4, collectButton, true);
                } else {
                    InterfaceUtil.collectCreate(statefulLayout, sheetId, 4, collectButton, true);
                }
            }
        });
        songAdapter.setMusicSheetId(sheetId);
    }

    /**
     * Resolves the stored path with getPicRealUrl and sizes the image to screen width by 140 dp. A
     * gray color stands in while loading and on error.
     */
    private void loadCover(String coverUrl) {
        Glide.with(MusicApp.getInstance())
                .load(StringUtil.getPicRealUrl(coverUrl))
                .placeholder(R.color.gray_e7)
                .error(R.color.gray_e7)
                .override(ScreenUtils.getScreenWidth(), ScreenUtils.dp2px(140.0F))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(topImage);
    }

    @Override
    public void initData() {
        // Store that playAll writes each song into.
        localMusicStore = new MusicDao(this);
        songCountView = (TextView) findViewById(R.id.tv_song_counts);
        topImage = (ImageView) findViewById(R.id.img_song_top);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_songlist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_songlist);
        songListView = (ListView) findViewById(R.id.lv_songlist);
        emptyView = (TextView) findViewById(R.id.tv_songlist_empty);
        collectButton = (ImageView) findViewById(R.id.img_icon_sc);

        // The empty view is shown whenever the adapter has no rows.
        songListView.setEmptyView(emptyView);
        songAdapter = new MusicListAdapter(this, songs, 2);
        songListView.setAdapter(songAdapter);
        songAdapter.setStateLayout(statefulLayout);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // Without the extra the page size is 10.
        pageSize = getIntent().getIntExtra("musicNum", 10);
        loadSongList(true);
    }

    private void loadSongList(boolean isFirst) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("musicSheetId", sheetId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        new NetClient<MusicResultModel>(ApiUrls.OTHER_URL).sendReq("musicSheet/info",
                new TypeToken<MusicResultModel>() {

                }.getType(), params, new NetCallBack<MusicResultModel>() {
                    @Override
                    public void onSuccess(MusicResultModel result, String msg) {
                        // A null result returns early without stopping the refresh or finishing
                        // load-more.
                        if (result == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(result.getMusicSheetCover())) {
                            loadCover(result.getMusicSheetCover());
                        }
                        statefulLayout.showContent();
                        if (pageNum == 1) {
                            songs.clear();
                        }
                        // The collect state from the server sets both the icon and the tag that
                        // the click listener reads.
                        if (result.getIsCollect() == 1) {
                            collectButton.setImageResource(R.mipmap.icon_sc_active);
                            collectButton.setTag(1);
                        } else {
                            collectButton.setImageResource(R.mipmap.icon_star_list);
                            collectButton.setTag(0);
                        }
                        collectButton.setVisibility(View.VISIBLE);
                        setTitle(result.getMusicSheetName());
                        if (result != null && result.getMusicList() != null) {
                            songs.addAll(result.getMusicList());
                            // More pages are expected only when this page came back full. With
                            // pageSize 10, a page of 10 songs allows another load, while a page of
                            // 7 ends it.
                            loadMoreContainer.loadMoreFinish(songs.size() == 0, result.getMusicList().size() == pageSize);
                        } else {
                            loadMoreContainer.loadMoreFinish(songs.size() == 0, false);
                        }
                        songAdapter.notifyDataSetChanged();
                        stopRefresh(refreshLayout);
                        // The label shows the sheet's total song count; pageSize stays the size
                        // of every page request.
                        songCountView.setText("（共" + result.getMusicNum() + "首）");
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        stopRefresh(refreshLayout);
                        // A failed load-more steps pageNum back so the next attempt asks for the
                        // same page again, and leaves load-more enabled. A page-1 failure keeps
                        // pageNum at 1.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(songs.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, isFirst);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        findViewById(R.id.layout_paly_all).setOnClickListener(this);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        //进入播放界面
        Intent intent = new Intent(SongListActivity.this, PlayActivity.class);
        intent.putExtra("autoPlay", false);
        startActivity(intent);
    }

    /**
     * Does nothing when the list is empty. Otherwise it saves every song in list order, with the
     * current time as "yyyy-MM-dd HH:mm:ss". After each save it asks the play service, when bound,
     * to reload its list. It then switches to loop mode and opens the player on the first song
     * with autoPlay true.
     */
    private void playAll() {
        if (songs == null || songs.size() == 0) {
            return;
        }

        MusicModel first = null;
        for (MusicModel music : songs) {
            // 只播放第一首，其他加入列表
            if (songs.indexOf(music) == 0) {
                first = music;
            }
            //数据库存储
            Music temp = new Music();
            temp.setTitle(music.getMusicName());
            temp.setMusicId(music.getMusicId());
            temp.setCoverPath(music.getMusicCover());
            temp.setPath(music.getMusicPath());
            temp.setIsCollect(music.getIsCollect());
            temp.setTime(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(new Date()));
            temp.setLrcPath(music.getLrcPath());
            localMusicStore.saveMusic(temp);
            if (getPlayService() != null) {
                getPlayService().updateMusicList();
            }
        }
        // Loop mode is saved before the player opens.
        Preferences.savePlayMode(PlayMode.LOOP.getValue());
        goPlayActivity(first.getMusicName(), first.getMusicPath(), first.getMusicCover(), first.getMusicId(), first.getIsCollect(), first.getCreator(), first.getLrcPath(), first.getIsVip(), true);

    }

    /**
     * Only musicUrl is resolved, through getVideoRealUrl. The other values are passed on
     * unchanged.
     */
    private void goPlayActivity(String name, String musicUrl,
                                String imgUrl, String musicId, int isCollect,
                                String artist, String lrcPath, int isVip, boolean autoPlay) {
        Intent intent = new Intent(SongListActivity.this, PlayActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("musicUrl", StringUtil.getVideoRealUrl(musicUrl));
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("musicId", musicId);
        intent.putExtra("isCollect", isCollect);
        intent.putExtra("autoPlay", autoPlay);
        intent.putExtra("artist", artist);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("isVip", isVip);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_paly_all: {
                playAll();
            }
            break;
            default:
                break;
        }
    }

    private void stopRefresh(PtrClassicFrameLayout refreshFrame) {
        // refreshComplete is called only when the layout exists.
        if (refreshFrame != null) {
            refreshFrame.refreshComplete();
        }
    }

    private void initRefreshListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, songListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always reloads from page 1, so the success path clears the old rows.
                pageNum = 1;
                loadSongList(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageNum += 1;
                loadSongList(false);
            }
        });
        // Load-more fires on its own when the list reaches its end.
        loadMoreContainer.setAutoLoadMore(true);
    }
}
