/*
 * Shows the activity list from the server in a ListView with pull-to-refresh and auto load-more.
 * initViews finds the views; initData then attaches the adapter and wires the handlers;
 * onAfterViews runs the first fetch. Each fetch replaces the whole list and tells the adapter to
 * redraw. Success and failure both return statefulLayout to its content and close the refresh
 * header. The media button opens PlayActivity with autoPlay set to false.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.activity.PlayActivity;
import com.zalnolin.yinyuehui.adapter.ActivityListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.ActivityBean;
import com.zalnolin.yinyuehui.model.BaseResBody;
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
 * 活动列表
 */
public class ActivityFragmnet extends BaseFragment {
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private ActivityListAdapter adapter;
    private ImageView mediaButton;

    /**
     * Filled in place on each fetch and given to the adapter only once in initData, so later
     * updates only need notifyDataSetChanged.
     */
    private List<ActivityBean> activities = new ArrayList<>();
    /**
     * Needs initViews to have found listView and the refresh containers; initPtrAndLoadMore uses them
     * without null checks.
     */
    @Override
    public void initData() {
        // The adapter needs a context, so it is only built while the fragment is attached to an
        // activity.
        if (getActivity() != null){
            adapter = new ActivityListAdapter(getActivity(),activities);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setStatefulLayout(statefulLayout);
        }
        initPtrAndLoadMore();
    }


    /**
     * Sends no page number, so every call fetches the whole list. showLoading goes to sendReq with
     * statefulLayout: true on the first load, false on pull refresh and load more.
     */
    private void loadActivities(boolean showLoading){
        Map<String,Object> params = new HashMap<>();
        // The stored user id, read under AppConfig.KEY_USER_ID, is the only request parameter.
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient<List<ActivityBean>> netClient = new NetClient<List<ActivityBean>>(ApiUrls.ACTIVITY_URL);
        // The TypeToken tells NetClient to parse the payload of the getActList call as a list of
        // ActivityBean.
        netClient.sendReq("getActList", new TypeToken<List<ActivityBean>>(){}.getType(), params, new NetCallBack<List<ActivityBean>>() {
            @Override
            public void onSuccess(List<ActivityBean> payload, String tip) {
                statefulLayout.showContent();
                // Cleared before adding because each response is the full list; a null payload
                // leaves the list empty and the empty view shows.
                activities.clear();
                if (payload != null){
                    activities.addAll(payload);
                }
                adapter.notifyDataSetChanged();
                // Closes the pull header whether this fetch came from a pull, a load-more or the
                // first load.
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody errorBody) {
                // The items already shown stay; only the loading state and the header are reset
                // before the message is shown.
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(errorBody.getMsg()));
            }
        },statefulLayout,showLoading);
    }
    /**
     * Skips a null layout, as happens when getView() was null during initViews.
     */
    private void finishRefresh(PtrClassicFrameLayout refreshLayout){
        if (refreshLayout != null){
            refreshLayout.refreshComplete();
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_activity;
    }

    private void initPtrAndLoadMore() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when listView is scrolled to its top; the check
                // uses listView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadActivities(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load more sends the same whole-list request as a refresh, so it replaces the
                // items rather than appending to them.
                loadActivities(false);
            }
        });
        // Load more fires on its own when the list is scrolled to its end.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        setTitlebarVisible(false);
        if (getView() != null) {
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_activity);
            loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_activity);
            listView = (ListView) getView().findViewById(R.id.lv_activity);
            emptyView = (TextView) getView().findViewById(R.id.tv_activity_empty);
            mediaButton = (ImageView) getView().findViewById(R.id.img_me_media);
            // The fragment itself handles the click and dispatches on view id in onClick.
            mediaButton.setOnClickListener(this);
            // The ListView shows emptyView whenever the adapter has no items.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onAfterViews() {
        // This first fetch is the only one that passes true for the loading view.
        loadActivities(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.img_me_media:
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("autoPlay",false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
