/*
 * Lists a user's works from the server page by page, either the signed-in user's own works or
 * another user's music, chosen from the "isSelf" argument. Pull-to-refresh, the first load and an
 * EventBus query message reset pageNum to 1, and load-more increments it. Both request methods
 * append the returned page to the productions list the adapter holds, clearing it first only for
 * page 1. A full page keeps load-more enabled, and a failed later page rolls pageNum back.
 */
package com.zalnolin.yinyuehui.fragment;

import android.support.annotation.Nullable;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lib.util.log.Logger;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.ProductionListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.db.ZpModel;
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

public class ZpFrament extends BaseFragment {

    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;


    private ProductionListAdapter adapter;
    private String userId;
    private int type;
    /**
     * Rows requested per page; a reply with exactly this many rows is taken to mean another page
     * may exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based page counter shared by both requests; every caller sets it before loading, and
     * onFailure may step it back.
     */
    private int pageNum = 1;
    private List<ZpModel> productions = new ArrayList<>();
    private RecordDao recordDao = new RecordDao(MusicApp.getInstance());

    private boolean editMode = false;

    /**
     * Chooses between loadMyProductions (true) and loadUserMusic (false) wherever a reload
     * happens.
     */
    private boolean isMyWorks = true;
    private boolean isOwner;
    /**
     * @desc 我的作品
     * @param showLoadingPg
     */
    private void loadMyProductions(boolean showLoadingPg) {

        // Sends the fragment's userId, current page, page size and type to the my/production
        // endpoint; the reply is parsed as a list of ZpModel.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("type", type);

        new NetClient<List<ZpModel>>(ApiUrls.USER_URL).sendReq("my/production", new TypeToken<List<ZpModel>>() {
        }.getType(), map, new NetCallBack<List<ZpModel>>() {

            @Override
            public void onSuccess(List<ZpModel> datas, String desc) {
                statefulLayout.showContent();
                // Page 1 replaces the list; any later page is appended to it.
                if (1 == pageNum) {
                    productions.clear();
                }
                if (datas != null) {
                    // loadMoreFinish takes (empty, hasMore). With a page size of 10, a reply of 10
                    // rows keeps load-more active and a reply of 4 ends it. An empty list after
                    // page 1 shows the empty state.
                    productions.addAll(datas);
                    //完成更多数据 重置加载更多状态 设置是否需要加载更多
                    loadMoreContainer
                            .loadMoreFinish(productions.size() == 0, datas.size() == pageSize);
                } else {
                    // A null reply is treated as the end of the data.
                    loadMoreContainer.loadMoreFinish(productions.size() == 0, false);
                }

                // Every item, earlier pages included, is stamped with this fragment's type before
                // the adapter redraws.
                for (ZpModel production : productions) {
                    production.setType(type);
                }

                // The adapter exists only if initData ran with an activity attached, so the redraw
                // is skipped otherwise.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Logger.logMessage(productions);
                finishRefresh(ptrLayout);
            }

            @Override
            public void onFailure(BaseResBody errorRes) {
                // A failure on page 1 leaves the list and load-more state unchanged; it only
                // closes the refresh header and shows the message.
                statefulLayout.showContent();
                // A failed load-more steps back; the next scroll asks for that page again.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(productions.isEmpty(), true);
                }
                finishRefresh(ptrLayout);
                ToastUtils.show(StringUtil.getValue(errorRes.getMsg()));
            }
        }, statefulLayout, showLoadingPg);
    }

    private void loadUserMusic(boolean showLoadingPg) {
        Map<String, Object> map = new HashMap<>();
        // Unlike loadMyProductions, the signed-in user's id from shared data goes in userId and
        // the viewed user's id in otherUserId, against a different base URL.
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("otherUserId", userId);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("type", type);

        new NetClient<List<ZpModel>>(ApiUrls.OTHER_URL).sendReq("user/music/list",
                new TypeToken<List<ZpModel>>() {
                }.getType(), map, new NetCallBack<List<ZpModel>>() {

                    @Override
                    public void onSuccess(List<ZpModel> datas, String desc) {
                        statefulLayout.showContent();
                        if (1 == pageNum) {
                            productions.clear();
                        }
                        if (datas != null) {
                            productions.addAll(datas);
                            //完成更多数据 重置加载更多状态 设置是否需要加载更多
                            loadMoreContainer
                                    .loadMoreFinish(productions.size() == 0, datas.size() == pageSize);
                        } else {
                            loadMoreContainer.loadMoreFinish(productions.size() == 0, false);
                        }

                        for (ZpModel production : productions) {
                            production.setType(type);
                        }

                        // Used without a null check here, so initData must have created the
                        // adapter before a reply arrives.
                        adapter.notifyDataSetChanged();
                        finishRefresh(ptrLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody errorRes) {
                        statefulLayout.showContent();
                        // A failed load-more steps back; the next scroll asks for that page again.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(productions.isEmpty(), true);
                        }
                        finishRefresh(ptrLayout);
                        ToastUtils.show(StringUtil.getValue(errorRes.getMsg()));
                    }
                }, statefulLayout, showLoadingPg);
    }

    private void finishRefresh(PtrClassicFrameLayout ptrLayout) {
        if (ptrLayout == null) {
            return;
        }
        ptrLayout.refreshComplete();
    }

    /**
     * @desc 绑定相关监听事件
     */
    private void bindListeners() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when the list can be pulled down at its current scroll
                // position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from the first page, which makes the success handler clear
                // the old rows.
                pageNum = 1;
                if (isMyWorks) {
                    loadMyProductions(false);
                } else {
                    loadUserMusic(false);
                }

            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances before the request; if that page fails, onFailure steps it back.
                pageNum++;
                if (isMyWorks) {
                    loadMyProductions(false);
                } else {
                    loadUserMusic(false);
                }

            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog;
    }


    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Reloads page 1 through the own-works request whatever isMyWorks is.
     */
    public void refreshData(){
        pageNum = 1;
        loadMyProductions(false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The same flag sets the adapter's select-all state, so the adapter must already exist.
        adapter.setSelectAll(editMode);
    }

    @Override
    public void initData() {

        if (this.getArguments() != null) {
            userId = this.getArguments().getString("userId");
            type = this.getArguments().getInt("type", 1);
            // Both flags read "isSelf" with different defaults. If the key is missing, isMyWorks
            // is true and isOwner false. Without any arguments both keep their field values, true
            // and false.
            isMyWorks = this.getArguments().getBoolean("isSelf", true);
            isOwner = this.getArguments().getBoolean("isSelf", false);
        }

        // bindListeners and listView.setAdapter use views found in initViews, so that must run
        // first.
        bindListeners();

        if (this.getActivity() != null) {
            // Built over the same productions list the callbacks fill, so notifyDataSetChanged is
            // enough to show new pages.
            adapter = new ProductionListAdapter(this.getActivity(), productions, type, isOwner);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setStatefulLayout(statefulLayout);
        }

    }

    @Override
    public void initViews() {
        if (getView() != null) {
            // 初始化
            ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
            loadMoreContainer =
                    (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
            listView = (ListView) getView().findViewById(R.id.lv_catalog);
            emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);
            listView.setEmptyView(emptyView);
            emptyView.setText("没有相关作品");
        }

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // 第一次加载
        if (1 == type || 2 == type) {
            if (isMyWorks) {
                loadMyProductions(true);
            } else {
                loadUserMusic(true);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this fragment from creation
        // until destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Only the product-query
     * code reloads, starting from page 1 without the loading indicator.
     */
    @Subscribe
    public void onEventMsg(EventBusMsg event) {

        if (event.getMsgCode() == EventBusFatory.EVENTBUSMSG_QRY_PRODUCT) {
            pageNum = 1;
            if (isMyWorks) {
                loadMyProductions(false);
            } else {
                loadUserMusic(false);
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows without reloading; needs the adapter from initData.
        adapter.notifyDataSetChanged();
    }
}
