/*
 * Lists accompaniments in one of two modes, chosen by the "type" argument. With type 1 the list
 * comes page by page from the server's acc/list call, with pull-to-refresh and auto load-more.
 * With type 2 it is read from AccompanyDao rows with status "2", and is read again on resume, on
 * visibility change and on pull refresh. Both modes share the accompanies list and listView.
 * initAdapter rebuilds both adapters over the current list and attaches the one that matches type.
 * initViews must run before initData, which reads type and wires the refresh handlers.
 */
package com.zalnolin.yinyuehui.fragment;

import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.AccompanyListAdapter;
import com.zalnolin.yinyuehui.adapter.AccompanyListAdapter2;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.database.AccompanyDao;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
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
 * 伴奏列表
 */
public class BzFrament extends BaseFragment{
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private AccompanyListAdapter listAdapter;
    private AccompanyListAdapter2 listAdapter2;
    private AccompanyDao accompanyDao;
    /**
     * 1 selects the server list, 2 the database list; the value stays 0 until initData reads the
     * arguments.
     */
    private int type;
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * A 1-based page number: refresh resets it to 1, and load more raises it before each request.
     */
    private int pageNum = 1;
    /**
     * Reassigned outright on each type 2 read, so initAdapter must run after every reassignment
     * for the adapters to see the new list.
     */
    private List<AccompanyModel> accompanies = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        accompanyDao = new AccompanyDao(MusicApp.getInstance());
        if (getView() != null) {
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
            loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
            listView = (ListView) getView().findViewById(R.id.lv_catalog);
            emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);
            listView.setEmptyView(emptyView);
            emptyView.setText("没有相关伴奏");
            // type is still 0 here, so both adapters are built but neither is attached; initData
            // repeats this once type is known.
            initAdapter();
        }
    }

    @Override
    public void initData() {
        if (getArguments() != null){
            // Defaults to 1 when the arguments lack "type"; with no arguments at all it stays 0.
            type = getArguments().getInt("type",1);
            if (2 == type){
                accompanies = accompanyDao.getAccompaniesByStatus("2");
                if (accompanies != null){
                    // The row count is logged only when the query returns a list.
                    lib.util.log.Logger.logMessage("数据库大小" + accompanies.size());
                }
            }
        }
        initPtrListeners();
        if (getActivity() != null){
            // Second build, now with type set, so the matching adapter gets attached.
            initAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reads the database again for type 2; type 1 keeps its fetched items but
        // gets fresh adapters.
        if (2 == type){
            accompanies = accompanyDao.getAccompaniesByStatus("2");
        }
        initAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only type 2 reloads here; type is 0 before initData runs, so earlier calls do nothing.
        if (2 == type){
            accompanies = accompanyDao.getAccompaniesByStatus("2");
            initAdapter();
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // Only type 1 fetches from the server here, because type 2 rows were already read in
        // initData.
        if (1 == type){
            loadAccompanies(true);
        }
    }

    private void loadAccompanies(boolean showLoading){
        Map<String,Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum",pageNum);
        params.put("pageSize",pageSize);
        params.put("type",type);

        NetClient<List<AccompanyModel>> netClient = new NetClient<List<AccompanyModel>>(ApiUrls.OTHER_URL);
        netClient.sendReq("acc/list", new TypeToken<List<AccompanyModel>>(){}.getType(), params, new NetCallBack<List<AccompanyModel>>() {
            @Override
            public void onSuccess(List<AccompanyModel> payload, String tip) {
                statefulLayout.showContent();
                // Page 1 replaces the list and later pages append; with pageSize 20, a first page
                // of 20 followed by one of 7 gives 27 items and ends load more.
                if (1 == pageNum){
                    accompanies.clear();
                }
                if (payload != null){
                    accompanies.addAll(payload);
                    // loadMoreFinish takes (list empty, has more); more pages are assumed only
                    // when a full page of pageSize items came back.
                    loadMoreContainer.loadMoreFinish(accompanies.size() == 0, payload.size() == pageSize);
                }else{
                    // A null payload ends paging.
                    loadMoreContainer.loadMoreFinish(accompanies.size() == 0, false);
                }
                // Every item, both old and new, is stamped with this fragment's type.
                for (AccompanyModel accompanyModel : accompanies){
                    accompanyModel.setType(type);
                }
                // Only the adapter matching type is attached, so only that one is notified.
                if (1 == type){
                    listAdapter.notifyDataSetChanged();
                }else{
                    listAdapter2.notifyDataSetChanged();
                }
                finishRefresh(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody errorBody) {
                statefulLayout.showContent();
                // A failed load-more steps back; the next scroll asks for that page again.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(accompanies.isEmpty(), true);
                }
                finishRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(errorBody.getMsg()));
            }
        },statefulLayout,showLoading);
    }
    private void finishRefresh(PtrClassicFrameLayout refreshLayout){
        if (refreshLayout != null){
            refreshLayout.refreshComplete();
        }
    }
    private static final String RECORDED_AUDIO_PATH =
            Environment.getExternalStorageDirectory().getPath()+"/recorded_audio.wav";
    //初始化适配器
    private void initAdapter(){
        // Both adapters are rebuilt over the current accompanies object because type 2 reads
        // replace that object; the cast needs the host activity to be a BaseActivity.
        listAdapter = new AccompanyListAdapter((BaseActivity)getActivity(),accompanies,type);
        listAdapter2 = new AccompanyListAdapter2((BaseActivity)getActivity(),accompanies,type);
        if (1 == type){
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            listAdapter.setStatefulLayout(statefulLayout);
        }else if (2 == type){
            listView.setAdapter(listAdapter2);
            listAdapter2.notifyDataSetChanged();
            listAdapter2.setStatefulLayout(statefulLayout);
        }
    }

    private void initPtrListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when listView is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (type == 1){
                    // Resetting to page 1 makes onSuccess clear the list before adding.
                    pageNum = 1;
                    loadAccompanies(false);
                }else if (type == 2){
                    accompanies = accompanyDao.getAccompaniesByStatus("2");
                    //设置适配器
                    initAdapter();
                    // Nothing here runs asynchronously for type 2, so a Handler on this thread
                    // closes the header after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishRefresh(refreshLayout);
                        }
                    }, 1000);
                }
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request so that it asks for the next page; this handler runs
                // for either type, so type 2 also reaches acc/list here.
                pageNum++;
                loadAccompanies(false);
            }
        });
        // Load more fires on its own when the list is scrolled to its end.
        loadMoreContainer.setAutoLoadMore(true);
    }
}
