/*
 * Shows a paged list of users from the "user/follow/list" endpoint, with the "type" intent extra
 * choosing the list kind and the title. initData reads the extras, binds the views and wires the
 * pull-to-refresh and load-more handlers. initViews starts the first load. The pageNum field is
 * the shared state: refresh resets it to 1, load-more raises it, and loadFollowList sends it and
 * uses it to decide whether to replace or append rows. loadFollowList's callbacks use the adapter
 * and loadMoreContainer, so they need initData to have run first.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.UserListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.UserModel;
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

public class MyFsActivity extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;

    private UserListAdapter adapter;
    private List<UserModel> userList;

    /**
     * A page that comes back with exactly this many rows is taken to mean more pages may follow.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based; while it is 1, a successful response replaces the list instead of appending to it.
     */
    private int pageNum = 1;
    private int listType;
    private String userId;
    private String userName;

    public MyFsActivity() {
        userList = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank_list2;
    }

    @Override
    public void initViews() {
        loadFollowList(true);
    }


    @Override
    public void initData() {
        listType = getIntent().getIntExtra("type", 1);
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");

        // Types other than 1 and 2 set no title; an empty or missing userName gives the "my"
        // wording, otherwise the name is prefixed.
        if (1 == listType) {
            if (TextUtils.isEmpty(userName)) {
                setTitle("我的关注");
            } else {
                setTitle(userName + "的关注");
            }
        } else if (2 == listType) {
            if (TextUtils.isEmpty(userName)) {
                setTitle("我的粉丝");
            } else {
                setTitle(userName + "的粉丝");
            }
        }

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_ranklist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_ranklist);
        listView = (ListView) findViewById(R.id.lv_ranklist);
        emptyView = (TextView) findViewById(R.id.tv_ranklist_empty);
        listView.setEmptyView(emptyView);
        // The adapter holds the same userList instance, so the callbacks change rows by mutating
        // the list and then calling notifyDataSetChanged.
        adapter = new UserListAdapter(this, userList);
        listView.setAdapter(adapter);
        adapter.setStatefulLayout(statefulLayout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before the request so that onSuccess clears the old rows.
                pageNum = 1;
                loadFollowList(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request; onFailure lowers it again so a retry asks for the
                // same page.
                pageNum++;
                loadFollowList(false);
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }

    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }


    /**
     * showLoading is true only for the first load; refresh and load-more show their own
     * indicators.
     */
    private void loadFollowList(boolean showLoading) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("type", listType);

        NetClient client = new NetClient<>(ApiUrls.OTHER_URL);
        client.sendReq("user/follow/list", new TypeToken<List<UserModel>>() {
        }.getType(), params, new NetCallBack<List<UserModel>>() {
            @Override
            public void onSuccess(List<UserModel> data, String msg) {
                statefulLayout.showContent();
                // With pageSize 20, page 1 returning 20 rows gives 20 rows and hasMore true; page
                // 2 returning 7 gives 27 rows and hasMore false.
                if (1 == pageNum) {
                    userList.clear();
                }
                if (null != data) {
                    userList.addAll(data);
                    loadMoreContainer.loadMoreFinish(userList.size() == 0, data.size() == pageSize);
                } else {
                    // A null body is treated as the end of the list.
                    loadMoreContainer.loadMoreFinish(userList.size() == 0, false);
                }
                adapter.notifyDataSetChanged();
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                // A failed first page leaves the current rows and the load-more state as they are.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(userList.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, showLoading);
    }
}
