/*
 * Lists recommended music for a DIY show in pages, using the same pageNum scheme as the other list
 * screens: refresh sets it to 1, load-more increments it, and a failed later page is rolled back.
 * Data comes from the diy/music/list endpoint for the current user id. Tapping a row passes the
 * track's name, id and path to EventBusFatory.diy and closes the screen. The title bar's right
 * button opens DiyMeActivity, and an EVENTBUSMSG_DIY_SHOW message also closes this screen.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.DiyRecommendAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.DiyRecommendBean;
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

public class DiyListDetailAddReccomendActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    /**
     * 1-based page to request; changed before loadData is called and decremented again if a later
     * page fails.
     */
    private int pageNum=1;
    private int pageSize= AppConfig.MAX_LIMIT;
    private DiyRecommendAdapter adapter;
    /**
     * Backing list shared with the adapter; row click positions index into it directly.
     */
    private List<DiyRecommendBean> recommendList=new ArrayList<>();

    /**
     * Requests the page in pageNum; the first load from initViews is silent, and refresh and
     * load-more are not.
     */
    private void loadData(final boolean isSilent) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        NetClient<List<DiyRecommendBean>> client = new NetClient<>(ApiUrls.OTHER_URL);

        client.sendReq("diy/music/list", new TypeToken<List<DiyRecommendBean>>() {
        }.getType(), map, new NetCallBack<List<DiyRecommendBean>>() {

            @Override
            public void onSuccess(List<DiyRecommendBean> data, String msg) {
                statefulLayout.showContent();
                // A page-1 result replaces earlier rows, and later pages append.
                if(1==pageNum){
                    recommendList.clear();
                }

                if(data!=null){
                    recommendList.addAll(data);
                    // Load-more stays enabled only when a full page arrived; a shorter page or a
                    // null body ends paging.
                    loadMoreContainer.loadMoreFinish(recommendList.size()==0,data.size()==pageSize);
                }else{
                    loadMoreContainer.loadMoreFinish(recommendList.size()==0,false);
                }
                adapter.notifyDataSetChanged();
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody errorRtnBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                // Only a failed load-more steps pageNum back, so the next scroll retries that
                // page; a failed refresh just ends the refresh animation.
                if(pageNum>1){
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(recommendList.isEmpty(),true);
                }
                ToastUtils.show(StringUtil.getValue(errorRtnBody.getMsg()));
            }
        }, statefulLayout, isSilent);
    }

    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        // Null check, because a callback can arrive while refreshLayout has not been assigned.
        if (refreshLayout != null) refreshLayout.refreshComplete();
    }

    private void setupListeners() {

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when listView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,listView,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum=1;
                loadData(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Incremented before the request; onFailure reverts it.
                pageNum++;
                loadData(false);
            }
        });
        //默认自动加载更多
        loadMoreContainer.setAutoLoadMore(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_musicer_list;
    }

    @Override
    public void initViews() {

        setupListeners();
        // Starts the first silent page-1 load once the listeners are in place.
        loadData(true);
    }

    @Override
    public void initData() {
        setTitle("系统推荐");
        // The right-hand title button leads to onRightClick, which opens DiyMeActivity.
        titlebar.setRightText("我的");
       refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
       loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicerlist);
       listView = (ListView) findViewById(R.id.lv_musicerlist);
       emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
       // The empty TextView takes the list's place while recommendList has no rows.
       listView.setEmptyView(emptyView);
        adapter=new DiyRecommendAdapter(this,recommendList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiyRecommendBean bean=recommendList.get(position);
                // Hands the chosen track on as name, id and path, then closes this screen.
                EventBusFatory.diy(bean.getMusicName(),bean.getMusicId(),bean.getMusicPath());
                finish();
            }
        });
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        startActivity(new Intent(this,DiyMeActivity.class));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that EVENTBUSMSG_DIY_SHOW messages can close this screen; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        // Only this message code closes the screen; every other code is ignored.
        if(msg.getMsgCode()== EventBusFatory.EVENTBUSMSG_DIY_SHOW){
            finish();
        }
    }
}
