/*
 * Shows the current user's DIY show entries as a paged list with pull-to-refresh and automatic
 * load-more. Pull-to-refresh sets pageNum back to 1 and load-more increments it; both then call
 * loadData, which posts userId, pageNum and pageSize to the user/diy/list endpoint. diyList is
 * shared between the adapter and the network callbacks: it is cleared on a page-1 result and
 * appended to otherwise. An EventBus message with the DIY show query code triggers the same page-1
 * reload, and the title bar's right icon opens the template screen for adding a new show.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.DiyShowListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.DiyShowBean;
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

public class DiyListActivity extends BaseActivity  {

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    /**
     * 1-based page index sent with every request; callers change it before calling loadData, and
     * onFailure steps it back when a later page fails.
     */
    private int pageNum=1;
    /**
     * Also serves as the "more pages" test: only a response of exactly this many rows keeps
     * load-more enabled.
     */
    private int pageSize= AppConfig.MAX_LIMIT;
    private DiyShowListAdapter adapter;
    /**
     * Given to the adapter in initData and then changed in place by the callbacks, so it must stay
     * the same list instance.
     */
    private List<DiyShowBean> diyList=new ArrayList<>();

    /**
     * Fetches whatever page pageNum currently holds; initData passes isSilent true for the first
     * load, while refresh, load-more and EventBus reloads pass false.
     */
    private void loadData(final boolean isSilent) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        NetClient<List<DiyShowBean>> client = new NetClient<>(ApiUrls.OTHER_URL);

        client.sendReq("user/diy/list", new TypeToken<List<DiyShowBean>>() {
        }.getType(), map, new NetCallBack<List<DiyShowBean>>() {

            @Override
            public void onSuccess(List<DiyShowBean> data, String msg) {
                statefulLayout.showContent();
                // A page-1 result replaces the list; any later page appends to it.
                if(1==pageNum){
                    diyList.clear();
                }

                if(data!=null){
                    diyList.addAll(data);
                    // For example, with a pageSize of 20, a page of 20 rows leaves load-more on,
                    // while 13 rows means the end was reached; the first argument reports an empty
                    // list.
                    loadMoreContainer.loadMoreFinish(diyList.size()==0,data.size()==pageSize);
                }else{
                    // A null body is treated as the end of the list.
                    loadMoreContainer.loadMoreFinish(diyList.size()==0,false);
                }
                adapter.notifyDataSetChanged();
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody errorRtnBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                // Only a failed load-more rolls back the increment, so the next load-more asks for
                // the same page again; passing true keeps load-more available for that retry.
                if(pageNum>1){
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(diyList.isEmpty(),true);
                }
                ToastUtils.show(StringUtil.getValue(errorRtnBody.getMsg()));
            }
        }, statefulLayout, isSilent);
    }

    /**
     * Null check, because a callback can arrive while refreshLayout has not been assigned.
     */
    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout != null) refreshLayout.refreshComplete();
    }

    private void setupListeners() {

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only while listView is scrolled to its top; listView is
                // checked instead of the content view passed in.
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
                // The page advances before the request; if it fails, onFailure undoes it.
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
    }

    @Override
    public void initData() {
       refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
       loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicerlist);
       listView = (ListView) findViewById(R.id.lv_musicerlist);
       emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
        // The empty TextView replaces the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        setTitle("DIY SHOW列表");
        titlebar.setRightIcon(R.mipmap.icon_diy_add);
        // The adapter reads from diyList directly, so notifyDataSetChanged in the callbacks is
        // enough to redraw it.
        adapter=new DiyShowListAdapter(this,diyList);
        listView.setAdapter(adapter);
        adapter.setStatefulLayout(statefulLayout);
        // First load is silent; later loads come from user gestures or events.
        loadData(true);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        startActivity(new Intent(this,DiyLisTemplateAddActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive messages; it is removed in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        // Any other message code is ignored; this one reloads from page 1.
        if(msg.getMsgCode()== EventBusFatory.EVENTBUSMSG_DIY_SHOW_QRY){
            pageNum=1;
            loadData(false);
        }
    }
}
