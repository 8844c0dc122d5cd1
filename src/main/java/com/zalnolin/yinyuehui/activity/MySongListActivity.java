/*
 * Shows a paged grid of the user's music sheets from "my/musicsheet". Pull-to-refresh resets to
 * page one, and scrolling to the end loads the next page. The shared sheets list backs the
 * adapter: loadSheets clears it on a page-one response and appends otherwise, then adds one fixed
 * entry with id "-1" once per page-one cycle, tracked by hasDefaultSheet. onResume reloads page
 * one each time the screen returns. The title-bar right button switches between an edit action
 * sheet (delete mode, modify mode, new sheet) and a finish state that clears the per-item flags.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import lib.actionsheet.dialog.ActionSheetDialog;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.SongSheetListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySongListActivity extends BaseActivity {

    private String userId;
    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreGridViewContainer loadMoreContainer;
    private GridViewWithHeaderAndFooter lvSheets;
    private TextView tvEmpty;
    private SongSheetListAdapter adapter;
    /**
     * Also decides whether more pages exist: a response with exactly this many items tells the
     * load-more container there may be another page.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * One-based page index that loadSheets reads when it builds the request; load-more raises it
     * before the request and onFailure lowers it again.
     */
    private int pageNum = 1;
    // 1=我的歌单，2=他人的歌单（标题显示其名字）
    private int mType;
    private String mName;
    /**
     * The same list instance is handed to the adapter, so it is always changed in place and never
     * reassigned.
     */
    private List<MusicSheet> sheets = new ArrayList();
    /**
     * Becomes true once the "-1" entry has been appended since the last page-one response, so
     * later pages do not add it again.
     */
    boolean  hasDefaultSheet = false;
    @Override
    public void initData() {
        setTitle("我的歌单");
        titlebar.setRightText("编辑");
        // Falls back to 1 when the caller sends no "type" extra.
        mType = getIntent().getIntExtra("type", 1);
        mName = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("userId");
        // The title changes only for type 2 with a non-empty name; in every other case it keeps
        // "我的歌单".
        if (2 == mType && !TextUtils.isEmpty(mName)) {
            setTitle(mName + "的歌单");
        }
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_video);
        loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.loadmore_video);
        lvSheets = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_video);
        tvEmpty = (TextView) findViewById(R.id.tv_video_empty);
        lvSheets.setEmptyView(tvEmpty);
        tvEmpty.setText("暂时无我的歌单");
        adapter = new SongSheetListAdapter(this, sheets);
        lvSheets.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The adapter gets this screen's statefulLayout so it can drive the same loading and
        // content states.
        adapter.setStatefulLayout(statefulLayout);
    }

    @Override
    public void initViews() {
        initListener();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mysong_list;
    }


    /**
     * Builds the request from the current pageNum and pageSize and merges or replaces sheets in
     * the callbacks. showLodingView is passed on to NetClient: onResume passes true, while refresh
     * and load-more pass false because their own header and footer show progress.
     */
    private void loadSheets(boolean showLodingView) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId); // 歌单所有者ID
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // Sent as 1 whatever mType holds; the owner is chosen only by userId.
        params.put("type", 1);
        Type type = new TypeToken<List<MusicSheet>>() {
        }.getType();
        NetClient<List<MusicSheet>> reqApi = new NetClient(ApiUrls.TYPE_SECONDARY);
        reqApi.sendReq("my/musicsheet", type, params, new NetCallBack<List<MusicSheet>>() {
            @Override
            public void onSuccess(List<MusicSheet> result, String msg) {
                statefulLayout.showContent();
                // A page-one response replaces the list and re-arms the fixed entry; responses for
                // later pages only append.
                if (1 == pageNum) {
                    hasDefaultSheet = false;
                    sheets.clear();
                }
                if (result != null) {
                    sheets.addAll(result);
                    // The second argument reports whether more pages may exist. With a page size
                    // of 20, a page of 20 items reports true, and a page of 7 reports false, which
                    // stops auto-loading.
                    loadMoreContainer.loadMoreFinish(sheets.size() == 0, result.size() == pageSize);
                } else {
                    loadMoreContainer.loadMoreFinish(sheets.size() == 0, false);
                }
                // This runs only after page one, so the fixed entry sits after the first page's
                // items, and items from later pages are appended after it.
                if(!hasDefaultSheet){
                    //追加一个 id 为 -1 的固定歌单
                    MusicSheet heart = new MusicSheet();
                    heart.setMusicSheetId("-1");
                    sheets.add(heart);
                    hasDefaultSheet = true;
                }
                adapter.notifyDataSetChanged();
                completeRefresh(ptrFrame);
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                completeRefresh(ptrFrame);
                // A failed later page rolls pageNum back so the next load-more asks for the same
                // page again. A failed page one leaves pageNum at 1.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(sheets.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, showLodingView);
    }

    /**
     * Ends the pull-to-refresh animation; the null check keeps the callbacks from crashing if the
     * view was never found.
     */
    private void completeRefresh(PtrClassicFrameLayout ptrFrame) {
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }
    }

    /**
     * 监听下拉刷新与加载更多
     */
    private void initListener() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can start only when the grid is scrolled to its top, so pulling down
                // inside a scrolled grid just scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvSheets, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Must be reset before loadSheets, because loadSheets reads pageNum to pick both
                // the page and whether to clear the list.
                pageNum = 1;
                loadSheets(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request; onFailure lowers it again if the request fails.
                pageNum++;
                loadSheets(false);
            }
        });
        // 开启自动加载功能
        loadMoreContainer.setAutoLoadMore(true);
    }


    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The label itself holds the mode: "编辑" opens the action sheet, and "完成" leaves delete or
        // modify mode.
        String rightStr = titlebar.rightTextView.getText().toString();
        if (rightStr.equals("编辑")) {
            new ActionSheetDialog(this).builder().setTitle("").setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            titlebar.setRightText("完成");
                            // Delete and modify flags are set as opposites, so each item shows
                            // only one kind of control at a time.
                            for (MusicSheet item:sheets){
                                item.setShowDel(true);
                                item.setShowModify(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            titlebar.setRightText("完成");
                            for (MusicSheet item:sheets){
                                item.setShowModify(true);
                                item.setShowDel(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .addSheetItem("新建歌单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // When this screen comes back to the front, onResume reloads page one,
                            // so a newly created sheet appears.
                            Intent intent = new Intent(MySongListActivity.this, MySongListAddActivity.class);
                            startActivity(intent);
                        }
                    }).show();
        } else if (rightStr.equals("完成")) {
            titlebar.setRightText("编辑");
            // Clears both flags so the items return to plain display.
            for (MusicSheet item:sheets){
                item.setShowDel(false);
                item.setShowModify(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page every time the screen comes back to the front, with the
        // loading view shown.
        pageNum = 1;
        loadSheets(true);
    }
}
