/*
 * Template picker: a grid of DIY templates for the signed-in user, with pull-to-refresh and
 * automatic paging. initData finds the views, sets the empty message, and attaches the adapter and
 * the refresh and load-more handlers. onAfterViews then fetches page 1. The activity listens on
 * the default EventBus from creation to destruction and closes itself when the DIY success-close
 * message arrives. pageNum is shared by refresh, load-more and both network callbacks.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.TemplateListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.TemplateBean;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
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
 * 选择模板列表
 */
public class DiyLisTemplateAddActivity extends BaseActivity {

    /**
     * These views come from the activity_mysong_list layout, whose ids carry video names. Here
     * they hold templates.
     */
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreGridViewContainer loadMoreContainer;
    private GridViewWithHeaderAndFooter gridView;
    private TextView emptyView;
    private TemplateListAdapter adapter;

    /**
     * Backing list for TemplateListAdapter, edited in place by the network callbacks.
     */
    private List<TemplateBean> templates = new ArrayList<TemplateBean>();
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * Page being requested, counting from 1. A refresh resets it and load-more increases it.
     */
    private int pageNum = 1;

    private void completeRefresh(PtrClassicFrameLayout refreshLayout){
        if(refreshLayout!=null){
            refreshLayout.refreshComplete();
        }
    }

    private void initListeners(){
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling to refresh is allowed only when the grid itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page 1, so a successful reply replaces the whole list.
                pageNum = 1;
                loadTemplates(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // pageNum is advanced before the request, and onFailure steps it back if that page
                // fails.
                pageNum = pageNum + 1;
                loadTemplates(false);
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }

    /**
     * Requests page pageNum of pageSize templates. Page 1 replaces templates, later pages extend
     * it.
     */
    private void loadTemplates(boolean isFirstLoad){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        new NetClient<List<TemplateBean>>(ApiUrls.OTHER_URL).sendReq("diy/template/list",
                new TypeToken<List<TemplateBean>>(){}.getType(), params,
                new NetCallBack<List<TemplateBean>>() {
                    @Override
                    public void onSuccess(List<TemplateBean> data, String msg) {
                        statefulLayout.showContent();
                        // Page 1 clears the list first, so a refresh never keeps stale entries.
                        if(1==pageNum){
                            templates.clear();
                        }

                        if(data!=null){
                            templates.addAll(data);
                            // A full page keeps load-more on and a short page ends it. With a page
                            // size of 20, a reply of 20 offers another page and a reply of 12 does
                            // not. The first argument flags an empty list.
                            loadMoreContainer.loadMoreFinish(templates.size() == 0, data.size() == pageSize);
                        }else {
                            // A null body counts as an empty page, so paging stops.
                            loadMoreContainer.loadMoreFinish(templates.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                        completeRefresh(refreshLayout);
                    }
                    @Override
                    public void onFailure(BaseResBody errBody) {
                        statefulLayout.showContent();
                        completeRefresh(refreshLayout);
                        // A failed later page steps pageNum back so the next load-more retries it.
                        // For example, if page 2 fails, pageNum returns to 1 and the next scroll
                        // asks for 2 again. A failed page 1 leaves the list unchanged.
                        if(pageNum>1){
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(templates.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(errBody.getMsg()));
                    }
                }, statefulLayout,isFirstLoad);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("选择模板");

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_video);
        loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.loadmore_video);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_video);
        emptyView = (TextView) findViewById(R.id.tv_video_empty);
        // The grid shows emptyView whenever the adapter has no items, including a first load that
        // returns nothing.
        gridView.setEmptyView(emptyView);
        emptyView.setText("暂时相关模板信息");

        // The adapter exists before initListeners runs, so any refresh or load-more callback finds
        // it ready.
        adapter = new TemplateListAdapter(this, templates);
        gridView.setAdapter(adapter);
        adapter.setStatefulLayout(this.statefulLayout);
        initListeners();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        // The first page is requested with the first-load flag, once the views are set up.
        loadTemplates(true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mysong_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after creation and paired with unregister in onDestroy, so the default bus
        // does not keep this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every EventBusMsg posted on the default bus. Only EVENTBUSMSG_DIY_SUCCESS_CLOSE
     * does anything: it finishes the picker. Other codes are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        switch (msg.getMsgCode()) {
            case EventBusFatory.EVENTBUSMSG_DIY_SUCCESS_CLOSE:
                finish();
                break;
        }
    }
}
