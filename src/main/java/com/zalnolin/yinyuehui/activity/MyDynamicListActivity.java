/*
 * Shows the user's own dynamics as a paged list from "user/dynamic/list". Requests send the stored
 * user id with pageNum and pageSize. Pull-to-refresh resets pageNum to 1 and load-more increments
 * it before requesting; page 1 replaces the list and later pages append. A failed later page rolls
 * pageNum back, so the next load-more asks for the same page again.
 */
package com.zalnolin.yinyuehui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.DynamicListAdapter2;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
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

/**
 * @desc：我的动态
 */
public class MyDynamicListActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private DynamicListAdapter2 adapter;
    private List<Dynamicinfo> dynamicList = new ArrayList<>();
    /**
     * A response that fills a whole page is taken to mean more pages may exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * Pages are 1-based; only page 1 clears the list before adding results.
     */
    private int pageNum = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dynamic;
    }

    @Override
    public void initViews() {
        // setListeners uses refreshLayout and loadMoreContainer, which initData assigns, so
        // initData must run before this.
        setListeners();
        // The first load passes true to show the loading state; refresh and load-more pass false
        // because their own widgets show progress.
        loadDynamicList(true);
    }

    @Override
    public void initData() {
        setTitle("我的动态");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
        loadMoreContainer = findViewById(R.id.loadmore_musicerlist);
        listView = findViewById(R.id.lv_musicerlist);
        emptyView = findViewById(R.id.tv_musicerlist_empty);
        listView.setEmptyView(emptyView);

        adapter = new DynamicListAdapter2(this, dynamicList);
        listView.setAdapter(adapter);
        // The adapter gets the page's stateful layout as well as the shared list.
        adapter.setStatefulLayout(statefulLayout);
    }

    private void loadDynamicList(boolean isShowLoaded) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        NetClient<List<Dynamicinfo>> client = new NetClient<>(ApiUrls.OTHER_URL);
        client.sendReq("user/dynamic/list",
                new TypeToken<List<Dynamicinfo>>() {
                }.getType(),
                params,
                new NetCallBack<List<Dynamicinfo>>() {
                    @Override
                    public void onSuccess(List<Dynamicinfo> dynamics, String msg) {
                        statefulLayout.showContent();
                        finishRefresh(refreshLayout);
                        // A null response keeps the current list and ends paging.
                        if (dynamics == null) {
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                            return;
                        }

                        // A refresh resets pageNum to 1, so its results replace old items instead
                        // of being added after them.
                        if (1 == pageNum)
                            dynamicList.clear();
                        if (dynamics != null) {
                            dynamicList.addAll(dynamics);
                            // More pages are offered only when the page came back full: if
                            // pageSize were 20, 20 items keep load-more on, while 12 end it. The
                            // first argument reports an empty list.
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0
                                    , dynamics.size() == pageSize);
                        } else {
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseResBody body) {
                        statefulLayout.showContent();
                        finishRefresh(refreshLayout);
                        // Load-more raised pageNum before the request, so a failure lowers it
                        // again and leaves load-more enabled for a retry. A failed page 1 skips
                        // this and keeps the current list.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(dynamicList.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(body.getMsg()));
                    }
                },
                statefulLayout,
                isShowLoaded);

    }

    /**
     * 完成刷新
     *
     * @param refreshLayout
     */
    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        // Also called on the initial load, when no pull-to-refresh is in progress.
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    /**
     * 上拉加载和下拉刷新
     */
    private void setListeners() {
        //下拉刷新
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before the request, so onSuccess sees page 1 and clears the list.
                pageNum = 1;
                loadDynamicList(false);
            }
        });
        //加载更多
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advanced before the request; onFailure undoes this if the page fails.
                pageNum++;
                loadDynamicList(false);
            }
        });
        // Load-more fires on its own when the user scrolls to the end of the list.
        loadMoreContainer.setAutoLoadMore(true);
    }


}
