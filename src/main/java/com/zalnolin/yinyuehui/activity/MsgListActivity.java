/*
 * Shows a paged list of either messages or help entries, picked by the "type" intent extra (1 or
 * 2), in a pull-to-refresh frame wrapping a load-more list. initData finds the views and sets up
 * the adapter, initViews sets the title and empty text and wires the listeners, and onAfterViews
 * makes the first request. Pull-to-refresh resets pageNum to 1 and load-more increments it, then
 * each calls the same loader. The success callback fills the shared msgList that the adapter draws
 * from.
 */
package com.zalnolin.yinyuehui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.MsgListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MsgModel;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgListActivity extends BaseActivity {

    private static final int MSG_TYPE_MSG = 1;
    private static final int MSG_TYPE_HELP = 2;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Also the test for more pages: a response with exactly this many items means another page may
     * exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * One-based page to request next; it is changed before the request is sent, so a failed
     * load-more must roll it back.
     */
    private int pageNum = 1;
    private ListView listView;
    private TextView emptyView;
    private MsgListAdapter adapter;
    /**
     * Every page is appended to this one list, which the adapter was built over and is notified
     * about after each change.
     */
    private List<MsgModel> msgList = new ArrayList<>();
    /**
     * Chooses the endpoint, the title and the type stamped on every loaded item.
     */
    private int msgType;//1、消息  2、帮助

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank_list3;
    }

    @Override
    public void initViews() {
        // A missing extra falls back to 1 (messages); any value other than 1 or 2 sets no title
        // and loads nothing.
        msgType = getIntent().getIntExtra("type", 1);

        // Needs initData to have run first, since emptyView here and refreshLayout in
        // bindListeners are only assigned there.
        if (MSG_TYPE_MSG == msgType) {
            setTitle("消息");
            emptyView.setText("没有相关信息");
        } else if (MSG_TYPE_HELP == msgType) {
            setTitle("帮助列表");
            emptyView.setText("没有相关帮助信息");
        }

        bindListeners();
    }

    @Override
    public void initData() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_ranklist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_ranklist);
        listView = (ListView) findViewById(R.id.lv_ranklist);
        emptyView = (TextView) findViewById(R.id.tv_ranklist_empty);
        // The ListView swaps to this text whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        adapter = new MsgListAdapter(MsgListActivity.this, msgList);
        listView.setAdapter(adapter);
        adapter.setStatefulLayout(statefulLayout);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        if (MSG_TYPE_MSG == msgType) {
            // Only the first load passes true; refresh and load-more pass false.
            loadMsgList(true);
        } else if (MSG_TYPE_HELP == msgType) {
            loadHelpList(true);
        }
    }

    /**
     * 加载帮助列表
     */
    private void loadHelpList(boolean refresh) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // Only the help request sends the type; the message request leaves it out.
        params.put("type", msgType);

        new NetClient<List<MsgModel>>(ApiUrls.OTHER_URL)
                .sendReq("help/list", new TypeToken<List<MsgModel>>() {
                }.getType(), params, new NetCallBack<List<MsgModel>>() {

                    @Override
                    public void onSuccess(List<MsgModel> msgModels, String tip) {
                        statefulLayout.showContent();
                        // Page 1 means a first load or a refresh, so the new rows replace the old
                        // ones instead of being added.
                        if (1 == pageNum) {
                            msgList.clear();
                        }
                        if (null != msgModels) {
                            msgList.addAll(msgModels);
                            // With pageSize 20, a page of 20 items leaves load-more enabled, while
                            // a page of 7 turns it off; the first flag reports whether the whole
                            // list is empty.
                            loadMoreContainer.loadMoreFinish(msgList.size() == 0, msgModels.size() == pageSize);
                        } else {
                            // A null body is treated as the last page, but any rows already loaded
                            // stay.
                            loadMoreContainer.loadMoreFinish(msgList.size() == 0, false);
                        }
                        // Stamps every item in the list, including those from earlier pages, not
                        // just the ones just added.
                        Iterator<MsgModel> iterator = msgList.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().setType(msgType);
                        }
                        adapter.notifyDataSetChanged();
                        finishRefresh(refreshLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        finishRefresh(refreshLayout);
                        // Undoes the increment from onLoadMore so a retry asks for the same page,
                        // and keeps load-more enabled. A failed refresh leaves pageNum at 1 and
                        // keeps the current rows.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(msgList.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, refresh);
    }

    /**
     * 加载消息列表
     */
    private void loadMsgList(boolean refresh) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        new NetClient<List<MsgModel>>(ApiUrls.OTHER_URL)
                .sendReq("msg/list", new TypeToken<List<MsgModel>>() {
                }.getType(), params, new NetCallBack<List<MsgModel>>() {
                    @Override
                    public void onSuccess(List<MsgModel> msgModels, String tip) {
                        statefulLayout.showContent();
                        // Same paging rules as the help list: page 1 replaces the list, later
                        // pages append.
                        if (1 == pageNum) {
                            msgList.clear();
                        }
                        if (null != msgModels) {
                            msgList.addAll(msgModels);
                            loadMoreContainer.loadMoreFinish(msgList.size() == 0, msgModels.size() == pageSize);
                        } else {
                            loadMoreContainer.loadMoreFinish(msgList.size() == 0, false);
                        }
                        Iterator<MsgModel> iterator = msgList.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().setType(msgType);
                        }
                        adapter.notifyDataSetChanged();
                        finishRefresh(refreshLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody baseResBody) {
                        statefulLayout.showContent();
                        finishRefresh(refreshLayout);
                        if (pageNum > 1) {
                            // Rolls back the page number after a failed load-more so the next
                            // attempt asks for the same page again.
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(msgList.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
                    }
                }, statefulLayout, refresh);
    }

    /**
     * Ends the pull-to-refresh animation; the loaders call this on both success and failure.
     */
    private void finishRefresh(PtrClassicFrameLayout frameLayout) {
        if (null != frameLayout) {
            frameLayout.refreshComplete();
        }
    }

    private void bindListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the ListView, not the content view passed in, so a pull only starts a
                // refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes the success callback clear the list before adding the fresh
                // rows.
                pageNum = 1;
                if (MSG_TYPE_MSG == msgType) {
                    loadMsgList(false);
                } else if (MSG_TYPE_HELP == msgType) {
                    loadHelpList(false);
                }
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Moves on to the next page before the request; onFailure moves it back if the
                // load fails.
                pageNum++;
                if (MSG_TYPE_MSG == msgType) {
                    loadMsgList(false);
                } else if (MSG_TYPE_HELP == msgType) {
                    loadHelpList(false);
                }
            }
        });

        // Load-more fires on its own when the list is scrolled to the end, with no button tap
        // needed.
        loadMoreContainer.setAutoLoadMore(true);
    }
}
