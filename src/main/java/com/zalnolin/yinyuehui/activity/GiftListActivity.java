/*
 * Shows the current user's gifts in a grid with pull-to-refresh and automatic load-more, fetching
 * pages of size AppConfig.MAX_LIMIT from gift/list. pageNum is the shared state: refresh resets it
 * to 1, load-more increments it before the request, and a failed later page decrements it back.
 * loadGifts clears the list only for page 1, so later pages append to it. onAfterViews wires the
 * listeners and then requests the first page with a loading view.
 */
package com.zalnolin.yinyuehui.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.GiftListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.GiftBean;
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

public class GiftListActivity extends BaseActivity {
    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreGridViewContainer loadMoreContainer;
    private GridViewWithHeaderAndFooter gridView;
    private TextView emptyView;
    private GiftListAdapter giftAdapter;

    private List<GiftBean> gifts = new ArrayList<>();
    /**
     * A response exactly this long is taken to mean more pages may exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based page index sent to the server.
     */
    private int pageNum = 1;

    private  void loadGifts(boolean isShowLoading){
        Map<String, Object> params = new HashMap<>();
        params.put("userId",  MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum );
        params.put("pageSize", pageSize );

        NetClient netClient = new NetClient(ApiUrls.OTHER_URL);
        netClient.sendReq("gift/list", new TypeToken<List<GiftBean>>() {}.getType(), params, new NetCallBack<List<GiftBean>>() {
            @Override
            public void onSuccess(List<GiftBean> res, String msg) {
                statefulLayout.showContent();
                // Page 1 replaces the list, on the first load and on refresh, so refreshed data
                // does not stack on top of old data.
                if (1 == pageNum) {
                    gifts.clear();
                }
                if(res!=null)
                {
                    gifts.addAll(res);
                    // The first flag tells the container whether the list is empty. The second
                    // says whether more may follow, judged by a full page. With a pageSize of 20,
                    // for example, a reply of 20 keeps load-more on and a reply of 13 ends it.
                    loadMoreContainer.loadMoreFinish(gifts.size() == 0,res.size()==pageSize);
                }else{

                    // A null body is treated as having no more data.
                    loadMoreContainer.loadMoreFinish(gifts.size() == 0,false);
                }
                giftAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation after either a refresh or a load-more.
                stopRefresh(ptrLayout);
            }

            @Override
            public void onFailure(BaseResBody body) {
                statefulLayout.showContent();
                stopRefresh(ptrLayout);
                // Rolls back the increment from onLoadMore so the next attempt asks for the same
                // page, and keeps hasMore true so load-more can retry. A failed page 1 leaves the
                // shown list as it is.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(gifts.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(body.getMsg()));
            }
        }, statefulLayout, isShowLoading);
    }

    /**
     * The null check covers calls made before initViews has found the layout.
     */
    private void stopRefresh(PtrClassicFrameLayout ptrLayout) {
        if (ptrLayout != null) {
            ptrLayout.refreshComplete();
        }
    }

    /**
     * listeners
     */
    private void initListeners() {
        // refresh
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down only starts when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarts from the first page, and loadGifts will then clear the list.
                pageNum = 1;
                loadGifts(false);
            }
        });

        // load more
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Incremented before the request. onFailure rolls it back if the page fails.
                pageNum++;
                loadGifts(false);
            }
        });

        // Load-more fires on reaching the bottom, with no tap needed.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initData() {
        setTitle("商品列表");
    }

    @Override
    public void initViews() {
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_video);
        loadMoreContainer=(LoadMoreGridViewContainer) findViewById(R.id.loadmore_video);
        gridView=(GridViewWithHeaderAndFooter)findViewById(R.id.lv_video);

        emptyView = (TextView) findViewById(R.id.tv_video_empty);
        // The grid shows this text view whenever the adapter has no items.
        gridView.setEmptyView(emptyView);
        emptyView.setText("暂时相关礼品信息");

        giftAdapter = new GiftListAdapter(this,gifts);
        gridView.setAdapter(giftAdapter);
        // The adapter shares the activity's stateful layout.
        giftAdapter.setStatefulLayout(statefulLayout);

    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The listeners need the views that initViews finds, which runs after initData.
        initListeners();
        // The initial request shows the loading view. Refresh and load-more pass false instead.
        loadGifts(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mysong_list;
    }
}
