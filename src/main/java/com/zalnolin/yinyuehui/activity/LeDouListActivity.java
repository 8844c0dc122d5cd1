/*
 * Shows the signed-in user's sign records as a paged list, fetched from the user service's
 * "sign/list" endpoint, with pull-to-refresh and automatic load-more. The field pageNum is shared
 * between the two gestures and the network callback. A pull resets it to 1, reaching the list end
 * increments it, and a failed load-more rolls it back. The callback clears signList only for page
 * 1, so a refresh replaces the rows while later pages are appended to the same list the adapter
 * holds. initListeners uses the views found in initData, so initData must have run before
 * initViews.
 */
package com.zalnolin.yinyuehui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.SignRecordAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.SignBean;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeDouListActivity extends BaseActivity {

    private PtrClassicFrameLayout pullRefreshLayout;//下拉刷新
    private LoadMoreListViewContainer loadMoreContainer;//加载更多
    private ListView listView;
    private TextView emptyView;
    private SignRecordAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter once; it is only cleared and
     * appended to, never replaced, so notifyDataSetChanged is enough to redraw.
     */
    private List<SignBean> signList = new ArrayList<>();
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based page index sent to the server; it is changed before each load and read again in the
     * callbacks.
     */
    private int pageNum = 1;

    @Override
    public void initViews() {
        // Needs pullRefreshLayout and loadMoreContainer already assigned by initData, otherwise
        // the listener setup dereferences null.
        initListeners();
    }

    @Override
    public void initData() {
        pullRefreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicerlist);
        listView = (ListView) findViewById(R.id.lv_musicerlist);
        emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
        // With the empty view attached, the ListView shows the placeholder text whenever the
        // adapter has no rows.
        listView.setEmptyView(emptyView);
        emptyView.setText("暂无乐豆信息");

        adapter = new SignRecordAdapter(this, signList);

        if (signList != null) listView.setAdapter(adapter);
        adapter.setStatefulLayout(statefulLayout);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        setTitle("我的乐豆");
        // The first load passes true, while refresh and load-more pass false, so that NetClient
        // can treat the initial request differently from later ones.
        loadSignList(true);
    }

    /**
     * 加载乐豆记录
     */
    private void loadSignList(boolean isFirst) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        Type type = new TypeToken<List<SignBean>>() {
        }.getType();
        NetClient<List<SignBean>> client = new NetClient<>(ApiUrls.USER_URL);
        client.sendReq("sign/list", type, params, new NetCallBack<List<SignBean>>() {
            @Override
            public void onSuccess(List<SignBean> data, String msg) {
                statefulLayout.showContent();
                // Only page 1 drops old rows, so a pull-to-refresh shows fresh data instead of
                // duplicating it.
                if (1 == pageNum) signList.clear();
                if (data != null) {
                    signList.addAll(data);
                    // More pages are assumed only when the server filled the page. A reply of
                    // exactly pageSize items keeps load-more enabled, while a shorter reply marks
                    // the end.
                    loadMoreContainer.loadMoreFinish(signList.size() == 0, data.size() == pageSize ? true : false);
                } else {
                    // A null reply is treated as the end of data. The list is reported empty only
                    // if nothing was loaded before.
                    loadMoreContainer.loadMoreFinish(signList.size() == 0 ? true : false, false);
                }

                adapter.notifyDataSetChanged();
                completeRefresh(pullRefreshLayout);
            }

            @Override
            public void onFailure(BaseResBody model) {
                statefulLayout.showContent();
                completeRefresh(pullRefreshLayout);
                // A failed page above 1 is undone so the next load-more asks for the same page
                // again. Passing true keeps load-more enabled for that retry. A failed page 1
                // leaves the current rows as they are.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(signList.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(model.getMsg()));
            }
        }, statefulLayout, isFirst);
    }

    private void completeRefresh(PtrClassicFrameLayout pullRefreshLayout) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
    }

    private void initListeners() {
        pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the ListView itself, so a pull starts a refresh only when the list is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets paging before the request so onSuccess takes the clear-and-replace path.
                pageNum = 1;
                loadSignList(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageNum++;
                loadSignList(false);
            }
        });
        // Load-more fires when the list scrolls to its end, with no button tap needed.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_musicer_list;
    }
}
