/*
 * Shows a paged feed of circle posts for the signed-in user, with a sign-in and sign-up panel
 * shown instead when no user id is stored. initViews finds the views and sets which panel is
 * visible. initData binds the adapter to the shared dynamicList and wires pull-to-refresh and
 * load-more, so it needs listView from initViews first. onAfterViews makes the first request.
 * Refresh, load-more and EventBus messages reset or advance pageNum and then call
 * requestDynamicList, whose callback clears the list on page 1, appends results and tells the
 * load-more footer whether another page may exist.
 */
package com.zalnolin.yinyuehui.fragment;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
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

public class FindQuanziFragmnet extends BaseFragment implements View.OnClickListener
{

    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private DynamicListAdapter adapter;
    /**
     * Two panels switched by updateLoginState; they stay null until initViews finds them, which is
     * why each visibility update checks them first.
     */
    private View noLoginLayout;
    private View loginLayout;

    /**
     * Sent with every request; a response holding exactly this many items is taken to mean another
     * page may exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * Starts at 1; set back to 1 on refresh and events, raised by load-more, and lowered again
     * when a load-more fails.
     */
    private int pageNum = 1;
    /**
     * Shared by reference with the adapter, so it is only changed in place and then followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<Dynamicinfo> dynamicList = new ArrayList<Dynamicinfo>();

    private void initPtrAndLoadMore()
    {
        loadMoreContainer.useDefaultHeader();
        ptrLayout.setPtrHandler(new PtrDefaultHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A refresh may start only while listView is scrolled to its top, so pulling down
                // in the middle of the list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override public void onRefreshBegin(PtrFrameLayout frame)
            {
                // Refresh restarts from page 1, so onSuccess clears the old rows before adding the
                // new ones.
                pageNum = 1;
                requestDynamicList(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler()
        {
            @Override public void onLoadMore(LoadMoreContainer loadMoreContainer)
            {
                // Raised before the request is sent; onFailure lowers it again if this page fails.
                pageNum++;
                requestDynamicList(false);
            }
        });
        // Load-more fires by itself when the list reaches its end instead of waiting for a tap on
        // the footer.
        loadMoreContainer.setAutoLoadMore(true);
    }

    /**
     * Does nothing without a stored user id. Only the first load passes true for showLoading;
     * refresh, load-more and events pass false.
     */
    private void requestDynamicList(boolean showLoading){

        if (TextUtils.isEmpty(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID))) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId",MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        // The path is relative to ApiUrls.FIND_URL; the TypeToken carries the generic List type so
        // the reply can be parsed into Dynamicinfo items.
        new NetClient<List<Dynamicinfo>>(ApiUrls.FIND_URL).sendReq("circle/dynamic/list",
                new TypeToken<List<Dynamicinfo>>(){}.getType(),params, new NetCallBack<List<Dynamicinfo>>() {
                    @Override
                    public void onSuccess(List<Dynamicinfo> bd, String msg) {
                        statefulLayout.showContent();
                        // Page 1 replaces the list; later pages are added to the end of it.
                        if (1 == pageNum) {
                            dynamicList.clear();
                        }
                        if(bd!=null){
                            dynamicList.addAll(bd);
                            // The first flag says the whole list is empty, the second says more
                            // may follow: with a pageSize of 20, a page of 20 keeps load-more on
                            // and a page of 12 ends it, so a last page of exactly 20 leads to one
                            // more request.
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, bd.size() == pageSize);
                        }else {
                            // A null body ends paging.
                            loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                        completeRefresh(ptrLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody bodyObj) {
                        statefulLayout.showContent();
                        // A failed load-more steps back; the next scroll asks for that page again.
                        if (pageNum > 1) {
                            pageNum--;
                            // hasMore stays true so the footer is ready for that retry; a failed
                            // page 1 leaves the footer as it was.
                            loadMoreContainer.loadMoreFinish(dynamicList.isEmpty(), true);
                        }
                        completeRefresh(ptrLayout);
                        ToastUtils.show(StringUtil.getValue(bodyObj.getMsg()));
                    }
                },statefulLayout , showLoading);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_find_quanzi_all;
    }

    /**
     * Lets initViews skip the update when getView() was null and the panels were never found.
     */
    private void updateLoginStateIfReady()
    {
        if(loginLayout!=null&& noLoginLayout!=null){
            updateLoginState();
        }
    }

    /**
     * Called from both callbacks, including after load-more, and only ends the pull animation when
     * the layout exists.
     */
    private void completeRefresh(PtrClassicFrameLayout ptrLayout)
    {
        if (ptrLayout != null)
        {
            ptrLayout.refreshComplete();
        }
    }

    public void updateLoginState()
    {
        if (noLoginLayout == null || loginLayout == null)
        {
            return;
        }
        // A missing or empty id counts as signed out, the same test requestDynamicList uses to
        // skip its request.
        String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID, "");
        if (TextUtils.isEmpty(userId))
        {
            this.noLoginLayout.setVisibility(View.VISIBLE);
            this.loginLayout.setVisibility(View.GONE);
        }else {
            this.noLoginLayout.setVisibility(View.GONE);
            this.loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData()
    {
        // 将数据或适配器与View组件建立关联
        if (getActivity() != null)
        {
            this.adapter = new DynamicListAdapter(getActivity(), this.dynamicList);
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            this.adapter.setStatefulLayout(statefulLayout);
        }
        initPtrAndLoadMore();
    }

    @Override
    public void initViews()
    {
        if (getView() != null)
        {
            this.noLoginLayout = getView().findViewById(R.id.layout_no_login);
            this.loginLayout = getView().findViewById(R.id.layout_login);
            this.ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_quanzi);
            this.loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_quanzi);
            this.listView = (ListView) getView().findViewById(R.id.lv_quanzi);
            this.emptyView = (TextView) getView().findViewById(R.id.tv_quanzi_empty);
            // The list shows emptyView in place of rows while the adapter has none.
            this.listView.setEmptyView(this.emptyView);
        }
        updateLoginStateIfReady();
    }

    @Override
    public void onAfterViews(){
        // Only this first load shows the loading state.
        requestDynamicList(true);
    }

    @Override
    public void initListeners()
    {
        // 此处设置多个控件的相同监听器
        if (getView() != null)
        {
            getView().findViewById(R.id.tvToLogin).setOnClickListener(this);
            getView().findViewById(R.id.tvToRegister).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 去登录
            case R.id.tvToLogin:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Both sign-in and sign-up screens receive 3 under the key "index".
                intent.putExtra("index",3);
                startActivity(intent);
                break;
            // 去注册
            case R.id.tvToRegister:
                Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
                intent1.putExtra("index",3);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive while the fragment
        // is hidden.
        EventBus.getDefault().register(this); // 订阅事件源
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 取消订阅
    }

    /**
     * A login message refreshes the panels and reloads page 1 only when it carries a body; a
     * DONGTAI message reloads page 1 whatever it carries.
     */
    @Subscribe public void onEventMainThread(EventBusMsg msgObj)
    {
        if (msgObj.getMsgCode() == EventBusFatory.EventBusMsg_LOGIN)
        {
            if (msgObj.getBd() != null)
            {
                updateLoginState();
                pageNum = 1;
                requestDynamicList(false);
            }
        }
        if (msgObj.getMsgCode() == EventBusFatory.EventBusMsg_DONGTAI){
            pageNum = 1;
            requestDynamicList(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Sign-in happens in another activity, so the stored id is read again on pause, resume and
        // visibility changes.
        updateLoginState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateLoginState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the views exist, in which case updateLoginState returns at once.
        updateLoginState();
    }
}
