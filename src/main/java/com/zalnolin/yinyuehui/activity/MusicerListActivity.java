/*
 * Shows a paged list of recommended music users fetched from the home endpoint. initData binds
 * musicUsers to MusicerListAdapter, initViews installs the pull-to-refresh and load-more handlers,
 * and onAfterViews loads page 1 with a dialog. Refresh resets pageNum to 1 and reloads; reaching
 * the list end raises pageNum and appends the next page.
 */
package com.zalnolin.yinyuehui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.MusicerListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicUser;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicerListActivity extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    /**
     * Backing list shared with userAdapter; it is updated in place, so the adapter sees every
     * change after notifyDataSetChanged.
     */
    private List<MusicUser> musicUsers = new ArrayList<>();
    private MusicerListAdapter userAdapter;
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based current page; onFailure lowers it again after a failed load-more.
     */
    private int pageNum = 1;

    @Override
    public void initViews() {
        setTitle("推荐音乐人");

        // Needs refreshLayout and loadMoreContainer to have been assigned by initData first.
        initListeners();
    }

    @Override
    public void initData() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicerlist);
        listView = (ListView) findViewById(R.id.lv_musicerlist);
        emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
        listView.setEmptyView(emptyView);
        userAdapter = new MusicerListAdapter(this, musicUsers);
        listView.setAdapter(userAdapter);
        userAdapter.setStatefulLayout(statefulLayout);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        loadMusicUsers(true);
    }

    private void initListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the ListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                loadMusicUsers(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advance first; a failure rolls back, so if page 2 fails pageNum returns to 1 and
                // the next scroll asks for 2 again.
                pageNum++;
                loadMusicUsers(false);
            }
        });

        loadMoreContainer.setAutoLoadMore(true);
    }

    /**
     * Sends the logged-in user's id from shared data, along with pageNum and pageSize.
     */
    private void loadMusicUsers(boolean loadingDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        NetClient client = new NetClient<List<MusicUser>>(ApiUrls.HOME_URL);
        client.sendReq("getRecommendMusicUser", new TypeToken<List<MusicUser>>() {
        }.getType(), map, new NetCallBack<List<MusicUser>>() {
            @Override
            public void onSuccess(final List<MusicUser> musicUsers, String msg) {
                statefulLayout.showContent();
                if (1 == pageNum) {
                    // The callback parameter shadows the field, so the field is reached through
                    // MusicerListActivity.this; page 1 clears it before adding.
                    MusicerListActivity.this.musicUsers.clear();
                }

                if (musicUsers != null) {
                    MusicerListActivity.this.musicUsers.addAll(musicUsers);
                    // More is reported only for a full page: pageSize items returned allow another
                    // load, while fewer items, or a null reply, end paging.
                    loadMoreContainer.loadMoreFinish(MusicerListActivity.this.musicUsers.size() == 0, musicUsers.size() == pageSize);
                } else {
                    loadMoreContainer.loadMoreFinish(MusicerListActivity.this.musicUsers.size() == 0, false);
                }


                userAdapter.notifyDataSetChanged();

                finishRefresh(refreshLayout);
            }


            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                // Only load-more failures roll the page back and keep paging enabled. The
                // unqualified musicUsers here is the field, because this callback has no parameter
                // of that name.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(musicUsers.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, loadingDialog);
    }


    /**
     * Tolerates a null layout passed by a caller.
     */
    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_musicer_list;
    }

}
