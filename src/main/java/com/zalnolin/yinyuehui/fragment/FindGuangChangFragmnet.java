/*
 * Shows the square's newest dynamics for the logged-in user as a paged list, or a login/register
 * prompt when no user id is stored. updateLoginState flips between the two layouts and is called
 * on resume, pause, visibility changes, login events and from FindFragmnet, guarded so it is
 * harmless before the views exist. Paging works through the shared pageNum: a pull resets it to 1,
 * scrolling to the end adds one, and requestDynamics sends it, replacing dynamicList on page 1 and
 * appending otherwise. Login events carrying a bundle and dynamic events both reset to page 1 and
 * reload. No request is sent while logged out.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.activity.LoginActivity;
import com.zalnolin.yinyuehui.activity.RegisterActivity;
import com.zalnolin.yinyuehui.adapter.DynamicListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.util.EventBusFatory;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发现_广场动态
 */

public class FindGuangChangFragmnet extends BaseFragment implements View.OnClickListener {

    /**
     * updateLoginState shows one of these and hides the other by the stored user id.
     */
    private View noLoginView, loginView;

    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private DynamicListAdapter adapter;
    private TextView emptyView;

    /**
     * Also the full-page test: a reply of this many items means more may follow.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    private int pageNum = 1;
    /**
     * The adapter reads this same list, so it is only cleared and filled in place.
     */
    private List<Dynamicinfo> dynamicList = new ArrayList<>();

    private void initPtrAndLoadMore() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses listView, not the content argument, to decide whether a pull may start.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting before the request makes onSuccess clear the old rows.
                pageNum = 1;
                requestDynamics(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Moved forward before the request; onFailure moves it back on error.
                pageNum++;
                requestDynamics(false);
            }
        });

        loadMoreContainer.setAutoLoadMore(true);
    }

    private void requestDynamics(boolean showDialog) {
        // With no stored user id nothing is sent and no callback runs, so the list and adapter
        // stay as they are.
        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        // Calls square/dynamic/new/list on the find service; statefulLayout and showDialog go to
        // NetClient along with the callback.
        new NetClient<List<Dynamicinfo>>(ApiUrls.FIND_URL)
                .sendReq("square/dynamic/new/list", new TypeToken<List<Dynamicinfo>>() {
                }.getType(), params, new NetCallBack<List<Dynamicinfo>>() {
                    @Override
                    public void onSuccess(List<Dynamicinfo> list, String desc) {
                        statefulLayout.showContent();
                        if (1 == pageNum) {
                            dynamicList.clear();
                        }
                        if (null != list) {
                            dynamicList.addAll(list);
                            // hasMore is true only for a full page, e.g. pageSize 20 with 20 rows
                            // keeps load-more on and 12 rows ends it; the first flag marks an
                            // entirely empty list.
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, list.size() == pageSize);
                        } else {
                            // A null reply ends paging.
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                        stopRefresh(ptrLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        // A failed load-more steps back; the next scroll asks for that page again.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(dynamicList.isEmpty(), true);
                        }
                        // Collapses the pull header on failure too, as onSuccess does.
                        stopRefresh(ptrLayout);

                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, showDialog);
    }

    /**
     * Lets initViews update the layouts only after both were found.
     */
    private void refreshLoginStateIfReady() {
        if (loginView != null && noLoginView != null) {
            updateLoginState();
        }
    }

    private void stopRefresh(PtrClassicFrameLayout ptrLayout) {
        if (null != ptrLayout) {
            ptrLayout.refreshComplete();
        }
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            noLoginView = getView().findViewById(R.id.layout_no_login);
            loginView = getView().findViewById(R.id.layout_login);

            ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_gc);
            loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_gc);
            listView = (ListView) getView().findViewById(R.id.lv_gc);
            emptyView = (TextView) getView().findViewById(R.id.tv_gc_empty);

            // The empty view appears whenever the adapter has no rows.
            listView.setEmptyView(emptyView);
        }

        // Sets the right layout as soon as the views exist, before any lifecycle callback calls
        // it.
        refreshLoginStateIfReady();
    }

    @Override
    public void onAfterViews() {
        // First load with a dialog; skipped while logged out.
        requestDynamics(true);
    }

    @Override
    public void initData() {
        if (getActivity() != null) {
            adapter = new DynamicListAdapter(getActivity(), dynamicList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setStatefulLayout(statefulLayout);
        }

        initPtrAndLoadMore();
    }

    @Override
    public void initListeners() {
        if (getView() != null) {
            getView().findViewById(R.id.tvToLogin).setOnClickListener(this);
            getView().findViewById(R.id.tvToRegister).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tvToLogin:
                intent = new Intent(getActivity(), LoginActivity.class);
                // Index 3 is passed to both screens, the same extra FindFragmnet's edit icon sends
                // to LoginActivity.
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
            case R.id.tvToRegister:
                intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_guangchang_all;
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg event) {
        // A login event only counts when it carries a bundle; it refreshes the layouts and reloads
        // from page 1.
        if (event.getMsgCode() == EventBusFatory.EventBusMsg_LOGIN && event.getBd() != null) {
            updateLoginState();
            pageNum = 1;
            requestDynamics(false);
        }
        // A dynamic event reloads the first page without a dialog.
        if (event.getMsgCode() == EventBusFatory.EventBusMsg_DONGTAI) {
            pageNum = 1;
            requestDynamics(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshed on pause and resume so a login or logout made elsewhere is reflected.
        updateLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the views exist; updateLoginState's null checks cover
        // that case.
        updateLoginState();
    }

    public void updateLoginState() {
        if (null != noLoginView && null != loginView) {
            // A missing key falls back to an empty string and counts as logged out.
            if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, ""))) {
                noLoginView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
            } else {
                noLoginView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            }
        }
    }
}
