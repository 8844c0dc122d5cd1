/*
 * Shows the current user's uploaded accompaniment entries as a paged list with pull-to-refresh and
 * automatic load-more, fetched from "user/acc/list" on the OTHER_URL host. The shared pageNum
 * field drives paging: a refresh sets it to 1, load-more increments it, and a failed later page
 * steps it back, while the success callback clears the list only for page 1. Tapping a row shows a
 * loading state, starts a download of that entry, posts it through EventBusFatory and finishes the
 * activity. While registered with EventBus, a download-success-close message hands the bundled
 * "resultItem" parcelable back to the caller as RESULT_OK and closes the screen.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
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

public class MyUploadActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    //列表加载控件
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private CommonAdapter<AccompanyModel> adapter;
    //数据
    private List<AccompanyModel> uploadList = new ArrayList<>();
    /**
     * One-based page sent with every request. Refresh, load-more and the failure rollback all
     * change it before or after loadData runs.
     */
    private int pageNum = 1;//页号


    @Override
    public int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive messages. onDestroy unregisters, so the
        // two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    /**
     * 查询数据
     */
    private void loadData(boolean isLoad) {
        String url = "user/acc/list";
        Map<String, Object> myparams = new HashMap<>();
        myparams.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID)); //用户Id
        myparams.put("pageNum", pageNum);
        myparams.put("pageSize", AppConfig.MAX_LIMIT);

        NetClient<List<AccompanyModel>> netClient = new NetClient<>(ApiUrls.OTHER_URL);
        netClient.sendReq(url, new TypeToken<List<AccompanyModel>>() {
        }.getType(), myparams, new NetCallBack<List<AccompanyModel>>() {
            @Override
            public void onSuccess(List<AccompanyModel> list, String msg) {
                statefulLayout.showContent();
                // Only a first-page response replaces the rows; later pages append. Because
                // refresh sets pageNum to 1 first, a pull discards the old rows.
                if (1 == pageNum) {
                    uploadList.clear();
                }

                if (list != null) {
                    for (AccompanyModel model : list) {
                        // Every fetched entry is tagged with type 2 before it is stored. The click
                        // handler later passes this type to the download call.
                        model.setType(2);
                        uploadList.add(model);
                    }
                    // The first argument tells the container whether the list is empty. The second
                    // says whether more pages may exist: only a full page counts. For example, if
                    // MAX_LIMIT were 10, a reply of 10 rows keeps load-more enabled and a reply of
                    // 7 stops it.
                    loadMoreContainer.loadMoreFinish(uploadList.size() == 0, list.size() == AppConfig.MAX_LIMIT);
                } else {
                    // A null page counts as the end of the data, so load-more is disabled.
                    loadMoreContainer.loadMoreFinish(uploadList.size() == 0, false);
                }
                // This redraws the appended rows through the adapter and ends the pull-to-refresh
                // animation.
                refreshFinish(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                refreshFinish(refreshLayout);
                // Only load-more failures roll back the counter, so the next load-more asks for
                // the same page again. hasMore stays true so the user can retry. A failed page-1
                // request keeps the existing rows.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(uploadList.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, isLoad);
    }

    /**
     * 刷新数据
     */
    private void refreshFinish(PtrClassicFrameLayout refreshLayout) {
        // Each step is skipped when its view or adapter has not been created yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    private void setupAdapter() {
        // The adapter holds the uploadList object itself, so the list must be changed in place
        // (clear/add) and never reassigned, or the rows would not update.
        adapter = new CommonAdapter<AccompanyModel>(this, R.layout.item_my_song2, uploadList) {
            @Override
            protected void convert(ViewHolder holder, AccompanyModel model, int position) {
                TextView nameView = holder.getView(R.id.tv_name);
                int colorBlack = MusicApp.getInstance().getResources().getColor(R.color.black);
                nameView.setTextColor(colorBlack);
                nameView.setText(StringUtil.getValue(model.getAccName()));
                // The listener is set again on every bind so that a recycled row view captures the
                // model now shown at this position.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statefulLayout.showLoading("下载中...");
                        FileDownLoadUtil.downloadBz(model.getAccPath(), model.getAccName(), model, model.getAccId(), model.getType());
                        EventBusFatory.myUpload(model);
                        finish();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return
                        PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 before loading makes the success callback clear the old
                // rows.
                pageNum = 1;
                loadData(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The counter is incremented before the request, and onFailure decrements it again
                // if the page fails.
                pageNum++;
                loadData(false);
            }
        });
        // 开启自动加载更多
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle("我的上传");
        // Views are looked up before setupListeners and setupAdapter, and both run before the
        // first load, because the loadData callbacks use loadMoreContainer and adapter. The first
        // load passes isLoad true; pull and load-more pass false.
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_catalog);
        loadMoreContainer = (LoadMoreListViewContainer) this.findViewById(R.id.loadmore_catalog);
        listView = (ListView) this.findViewById(R.id.lv_catalog);
        setupListeners();
        setupAdapter();

        loadData(true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus回调
     */
    @Subscribe
    public void onEventMainThread(EventBusMsg msg) {
        switch (msg.getMsgCode()) {

            // Reads the "resultItem" parcelable from the message bundle, logs it, and returns it
            // to the calling activity in the result intent before closing.
            case EventBusFatory.EVENTBUSMSG_DOWNLOAD_SUCCESS_CLOSE:

                lib.util.log.Logger.logMessage("测试的结果:" + msg.getBd().getParcelable("resultItem").toString());
                Intent intent = new Intent();
                intent.putExtra("resultItem", (Parcelable) msg.getBd().getParcelable("resultItem"));
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

}
