/*
 * Shows the play history stored in the local database through MusicDao, with no network request.
 * Pull-to-refresh and load-more both reload the whole table into the same list object that the
 * adapter displays. The right-hand title icon opens PlayActivity.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.adapter.SongListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.Music;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PlayListActivity extends BaseActivity {


    private PtrClassicFrameLayout refreshLayout;
    //列表加载控件
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private SongListAdapter adapter;
    //数据
    private MusicDao musicDao;
    /**
     * initData replaces this list with the one returned by getAllMusic. The adapter keeps that
     * reference, so loadData refills it in place.
     */
    private List<Music> playList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_musicer_list;
    }

    @Override
    public void initViews() {
        // setupListeners uses refreshLayout and loadMoreContainer, which must already have been
        // found by initData.
        setupListeners();
    }

    @Override
    public void initData() {
        musicDao = new MusicDao(this);
        playList = musicDao.getAllMusic();

        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_musicerlist);
        loadMoreContainer = (LoadMoreListViewContainer) this.findViewById(R.id.loadmore_musicerlist);
        listView = (ListView) this.findViewById(R.id.lv_musicerlist);
        emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
        listView.setEmptyView(emptyView);
        adapter = new SongListAdapter(this, playList);
        // The adapter is attached to the ListView only when the DAO returned a list.
        if (playList != null) {
            listView.setAdapter(adapter);
        }
        adapter.setStatefulLayout(statefulLayout);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        setTitle("播放记录");
        // A tap on this icon goes to onRightClick.
        titlebar.setRightIcon(R.mipmap.icon_media);
    }

    /**
     * 查询数据
     */
    private void loadData(boolean isLoad) {
        // Clearing and refilling keeps the list object the adapter holds, so notifyDataSetChanged
        // shows the new rows. The isLoad argument is not used.
        playList.clear();
        playList.addAll(musicDao.getAllMusic());
        statefulLayout.showContent();
        refreshFinish(refreshLayout);
        adapter.notifyDataSetChanged();
    }

    /**
     * 结束刷新
     */
    private void refreshFinish(PtrClassicFrameLayout refreshLayout) {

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
                // A refresh rereads every stored record; there is no paging.
                loadData(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more also rereads the whole table, the same as a refresh.
                loadData(false);
            }
        });
        // 开启自动加载更多
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        startActivity(new Intent(this,PlayActivity.class));
    }

}
