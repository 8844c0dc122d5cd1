/*
 * Lists original music from "getOriginalMusic" on the HOME_URL host, requesting non-recommended
 * items page by page, with pull-to-refresh and automatic load-more. Each non-null response also
 * sets the header cover image. The play-all row saves every loaded track into the local database
 * through MusicDao, asks the play service to reload its list, stores loop play mode, and opens
 * PlayActivity on the first track. pageNum is shared between refresh, load-more and the failure
 * rollback, and the first fetch happens in onAfterViews.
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
import com.zalnolin.yinyuehui.util.Preferences;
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

public class OriginalMusicListActivity extends BaseActivity{
    private PtrClassicFrameLayout refreshLayout;
    //列表加载控件
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private MusicListAdapter adapter;
    //数据
    private List<MusicModel> musicList = new ArrayList<>();
    private MusicDao musicDao;
    private String title;
    private String listId;
    private String listName;
    /**
     * Sent as the request size and also compared with each reply's length to decide whether
     * another page may exist.
     */
    private int pageSize=AppConfig.MAX_LIMIT;
    private int pageNum = 1;//页号

    @Override
    public int getLayoutId() {
        return R.layout.activity_song_list2;
    }

    @Override
    public void initViews() {
        // Uses the intent's "title" extra, and falls back to the fixed heading when the extra is
        // null or empty.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("原创音乐");
        }
        // setupListeners dereferences refreshLayout and loadMoreContainer, so both must already be
        // assigned (initData does this) when it runs.
        setupListeners();
    }

    @Override
    public void initData() {
        musicDao = new MusicDao(this);
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_songlist);
        loadMoreContainer = (LoadMoreListViewContainer) this.findViewById(R.id.loadmore_songlist);
        listView = (ListView) this.findViewById(R.id.lv_songlist);
        emptyView = (TextView) findViewById(R.id.tv_songlist_empty);
        listView.setEmptyView(emptyView);
        // The adapter wraps the musicList object, so the loaders must change that list in place
        // rather than replace it.
        adapter = new MusicListAdapter(this, musicList,1);
        listView.setAdapter(adapter);
        adapter.setStateLayout(statefulLayout);
        // Taps on the play-all row go to onClick, which calls playAll.
        findViewById(R.id.layout_paly_all).setOnClickListener(this);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The first fetch runs once the views are ready and uses isLoad true. Refresh and
        // load-more later pass false.
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_paly_all:
                playAll();
                break;
        }
    }

    /**
     * 查询数据
     */
    private void loadData(boolean isLoad) {
        String url = "getOriginalMusic";

        Map<String, Object> myparams = new HashMap<>();
        myparams.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID)); //用户Id
        myparams.put("pageNum", pageNum);
        myparams.put("pageSize", pageSize);
        myparams.put("isRecommend", 0);//是否推荐：0 否

        NetClient<MusicResultModel> netClient = new NetClient<>(ApiUrls.HOME_URL);
        netClient.sendReq(url, new TypeToken<MusicResultModel>() {
        }.getType(), myparams, new NetCallBack<MusicResultModel>() {
            @Override
            public void onSuccess(MusicResultModel result, String msg) {
                if (result != null) {
                    // The cover is loaded from every non-null reply, including later pages, so the
                    // last page fetched decides the header image.
                    Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(result.getMusicCover())).into((ImageView) findViewById(R.id.img_song_top));
                }
                statefulLayout.showContent();
                // A page-1 reply, whether from the first load or a refresh, replaces the list;
                // other pages append.
                if (1 == pageNum) {
                    musicList.clear();
                }

                if (result != null&&result.getMusicList()!=null) {
                    musicList.addAll(result.getMusicList());
                    // More pages are assumed only when this reply filled pageSize. For example, if
                    // pageSize were 10, a reply of 4 items ends load-more.
                    loadMoreContainer.loadMoreFinish(musicList.size() == 0, result.getMusicList().size() == pageSize);
                } else {
                    loadMoreContainer.loadMoreFinish(musicList.size() == 0, false);
                }
                // The adapter is notified here because this class's refreshFinish only ends the
                // pull animation.
                adapter.notifyDataSetChanged();
                refreshFinish(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                refreshFinish(refreshLayout);
                // Only a failed load-more rolls back the page counter and keeps load-more enabled
                // for a retry. A failed first page leaves the current rows unchanged.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(musicList.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, isLoad);
    }


    /**
     * 播放全部
     */
    private void playAll() {
        // Does nothing when nothing has been loaded, so playModel below is never left unset for a
        // non-empty list.
        if (musicList == null || musicList.size() == 0) {
            return;
        }
        MusicModel playModel = null;
        for (MusicModel model : musicList) {
            // indexOf returns 0 for the first element, so playModel ends up as the first track in
            // the list.
            if (musicList.indexOf(model) == 0) {
                playModel = model;
            }
            Music music = new Music();
            music.setTitle(model.getMusicName());
            music.setMusicId(model.getMusicId());
            music.setCoverPath(model.getImgUrl());
            music.setPath(model.getMusicPath());
            music.setIsCollect(model.getIsCollect());
            // Each saved track is stamped with the current time in yyyy-MM-dd HH:mm:ss form.
            music.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            music.setLrcPath(model.getLrcPath());
            music.setArtist(model.getCreator());
            musicDao.saveMusic(music);
            // The service is asked to refresh once for each saved track, not once after the loop,
            // and this is skipped while no play service is available.
            if (getPlayService() != null) {
                getPlayService().updateMusicList();
            }
        }
        // Loop mode is stored before PlayActivity starts, so the player opens with that mode
        // already set.
        Preferences.savePlayMode(PlayMode.LOOP.getValue());
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("name", playModel.getMusicName());
        // Only the music path goes through getVideoRealUrl. The image URL and lyric path are
        // passed unchanged.
        intent.putExtra("musicUrl", StringUtil.getVideoRealUrl(playModel.getMusicPath()));
        intent.putExtra("imgUrl", playModel.getImgUrl());
        intent.putExtra("musicId", playModel.getMusicId());
        intent.putExtra("isCollect", playModel.getIsCollect());
        intent.putExtra("autoPlay", true);
        intent.putExtra("artist", playModel.getCreator());
        intent.putExtra("lrcPath", playModel.getLrcPath());
        intent.putExtra("isVip",playModel.getIsVip());
        startActivity(intent);
    }

    /**
     * 结束刷新
     */
    private void refreshFinish(PtrClassicFrameLayout refreshLayout) {

        // Only stops the pull-to-refresh animation; callers notify the adapter themselves.
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    private void setupListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return
                        PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 1 makes the success callback replace the list.
                pageNum = 1;
                loadData(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Incremented before the request; onFailure undoes it if the page fails.
                pageNum++;
                loadData(false);
            }
        });
        // 开启自动加载更多
        loadMoreContainer.setAutoLoadMore(true);
    }

}
