/*
 * Shows a paged list of music for one style, fetched from the server's style/music call, in a
 * MusicListAdapter with pull-to-refresh and auto load-more. initData reads type and styleId from
 * the arguments, wires the handlers, and attaches the adapter to the shared musicList.
 * onAfterViews then runs the first load. pageNum drives paging: refresh sets it to 1 so the list
 * is replaced, load more raises it so results are appended, and a failed page lowers it again.
 * initViews must run before initData, which uses refreshLayout and listView without null checks.
 */
package com.zalnolin.yinyuehui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.MusicListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicModel;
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

public class CatalogFrament extends BaseFragment {
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private MusicListAdapter musicAdapter;
    /**
     * Sent as the "type" parameter; it defaults to 1 when the arguments lack the key and stays 0
     * when there are no arguments at all.
     */
    private int type;
    /**
     * Null when not passed, and still put into the request parameters.
     */
    private String styleId;
    /**
     * Both the requested page length and the threshold for deciding whether more pages exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    private int pageNum = 1;
    /**
     * Filled in place and handed to the adapter once, so each update only needs
     * notifyDataSetChanged.
     */
    private List<MusicModel> musicList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        if (getView() != null) {
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
            loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
            listView = (ListView) getView().findViewById(R.id.lv_catalog);
            emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
            styleId = getArguments().getString("styleId");
        }
        // Handlers are wired even without an attached activity, which leaves musicAdapter null.
        initPtrAndLoadMore();
        if (getActivity() != null) {
            musicAdapter = new MusicListAdapter(getActivity(), musicList, 3);
            listView.setAdapter(musicAdapter);
            musicAdapter.notifyDataSetChanged();
            musicAdapter.setStateLayout(statefulLayout);
        }
    }

    /**
     * showLoading goes to sendReq with statefulLayout: true on the first load, false on pull refresh and
     * load more.
     */
    private void loadMusic(boolean showLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // pageNum is 1-based and is changed by refresh and load more before each call.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("type", type);
        params.put("styleId", styleId);

        NetClient<List<MusicModel>> netClient = new NetClient<List<MusicModel>>(ApiUrls.HOME_URL);
        netClient.sendReq("style/music", new TypeToken<List<MusicModel>>() {
        }.getType(), params, new NetCallBack<List<MusicModel>>() {
            @Override
            public void onSuccess(List<MusicModel> payload, String tip) {
                statefulLayout.showContent();
                // Page 1 replaces the list and later pages append; a refresh after three pages
                // starts again from an empty list.
                if (1 == pageNum) {
                    musicList.clear();
                }
                if (payload != null) {
                    musicList.addAll(payload);
                    // More pages are assumed only after a full page: with pageSize 20, a payload
                    // of 20 keeps load more on, while 13 ends it.
                    loadMoreContainer.loadMoreFinish(musicList.size() == 0, payload.size() == pageSize);
                } else {
                    // A null payload ends paging; the empty flag depends on what earlier pages
                    // left.
                    loadMoreContainer.loadMoreFinish(musicList.size() == 0, false);
                }
                musicAdapter.notifyDataSetChanged();
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody errorBody) {
                // Existing items stay on failure; the header is closed and the message shown.
                statefulLayout.showContent();
                // A failed load-more steps back; the next scroll asks for that page again.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(musicList.isEmpty(), true);
                }
                finishRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(errorBody.getMsg()));
            }
        }, statefulLayout, showLoading);
    }

    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The first load passes true, so sendReq shows the loading view.
        loadMusic(true);
    }

    private void initPtrAndLoadMore() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when listView is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes onSuccess clear the list before adding.
                pageNum = 1;
                loadMusic(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request so that it asks for the next page.
                pageNum++;
                loadMusic(false);
            }
        });
        // Load more fires on its own when the list is scrolled to its end.
        loadMoreContainer.setAutoLoadMore(true);
    }

}
