/*
 * Loads the current user's collected items page by page from the user service and shows them in a
 * list with pull-to-refresh and automatic load-more. pageNum is the shared cursor: a pull sets it
 * to 1, a scroll to the end adds one, and requestCollects sends whatever value it holds, so page 1
 * replaces collectList while later pages append to it. collectList is the same instance the
 * adapter reads, which is why it is only cleared and filled in place and followed by
 * notifyDataSetChanged. initData dereferences listView, ptrLayout and loadMoreContainer, so
 * initViews has to have found them first.
 */
package com.zalnolin.yinyuehui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.CollectListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.CollectModel;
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

public class CollectFrament extends BaseFragment {

    private TextView emptyView;
    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private CollectListAdapter adapter;

    /**
     * Sent as the request's type and given to the adapter; it stays 0 when there are no arguments,
     * and falls back to 1 only when arguments exist without the key.
     */
    private int type;
    private boolean diy;

    /**
     * Also the full-page size: a reply of exactly this many items is taken to mean another page
     * may follow.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    private int pageNum = 1;
    private List<CollectModel> collectList = new ArrayList<>();

    private void requestCollects(boolean showDialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("type", type);

        new NetClient<List<CollectModel>>(ApiUrls.USER_URL)
                .sendReq("my/collect/list", new TypeToken<List<CollectModel>>() {
                }.getType(), params, new NetCallBack<List<CollectModel>>() {
                    @Override
                    public void onSuccess(List<CollectModel> list, String desc) {
                        statefulLayout.showContent();
                        // Page 1 comes from a first load or a pull, so it replaces the old rows
                        // instead of adding to them.
                        if (1 == pageNum) {
                            collectList.clear();
                        }

                        if (null != list) {
                            collectList.addAll(list);
                            // The first flag is true when nothing is shown at all; the second
                            // keeps load-more on only for a full page, e.g. with pageSize 20 a
                            // reply of 20 keeps it on and a reply of 7 ends it.
                            loadMoreContainer.loadMoreFinish(collectList.size() == 0, list.size() == pageSize);
                        } else {
                            // A null reply is treated as the last page.
                            loadMoreContainer.loadMoreFinish(collectList.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                        // Called from both callbacks so the pull header collapses whichever way
                        // the request ends.
                        stopRefresh(ptrLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        // A failed load-more steps back; the next scroll asks for that page again.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(collectList.isEmpty(), true);
                        }
                        stopRefresh(ptrLayout);

                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, showDialog);
    }

    private void stopRefresh(PtrClassicFrameLayout ptrLayout) {
        if (null != ptrLayout) {
            ptrLayout.refreshComplete();
        }
    }

    private void initPtrAndLoadMore() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests listView rather than the content argument, so a pull starts only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                requestCollects(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advanced before the request; onFailure moves it back.
                pageNum++;
                requestCollects(false);
            }
        });

        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
            loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
            listView = (ListView) getView().findViewById(R.id.lv_catalog);
            emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);
            listView.setEmptyView(emptyView);
            emptyView.setText("没有相关收藏");
        }
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
            diy = getArguments().getBoolean("diy", false);
        }

        initPtrAndLoadMore();
        if (getActivity() != null) {
            // The adapter is handed collectList itself, so later in-place changes show after
            // notifyDataSetChanged.
            adapter = new CollectListAdapter(getActivity(), collectList, type, diy);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setStatefulLayout(statefulLayout);
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        // The first load shows a dialog; later pulls and load-mores pass false.
        requestCollects(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog;
    }

    @Override
    public void initListeners() {

    }
}
