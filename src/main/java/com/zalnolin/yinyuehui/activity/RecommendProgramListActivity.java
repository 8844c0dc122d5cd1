/*
 * Shows recommended programs in a grid, fetched page by page from getRecommendProgram with
 * isRecommend set to 1. The programs list is shared with ProgramAdapter; page 1 replaces its
 * contents and later pages are appended. Pull-to-refresh resets pageNum to 1 and auto load-more
 * increments it; if a later page fails, pageNum is rolled back so the same page is asked for
 * again. The title-bar right icon opens PlayActivity with autoPlay false.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.ProgramAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.ProgramModel;
import com.zalnolin.yinyuehui.model.ProgramResultModel;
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

public class RecommendProgramListActivity extends BaseActivity {

	private GridViewWithHeaderAndFooter gridView;

	private ProgramAdapter adapter;
	/**
	 * Shared with ProgramAdapter and only cleared or appended to, never reassigned.
	 */
	private List<ProgramModel> programs = new ArrayList<ProgramModel>();

	private PtrClassicFrameLayout refreshLayout;
	private LoadMoreGridViewContainer loadMoreContainer;
	private TextView emptyView;

	private int pageSize = AppConfig.MAX_LIMIT;

	/**
	 * One-based page of the latest request; 1 makes a successful reply replace the grid's
	 * contents.
	 */
	private int pageNum = 1;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mysong_list;
	}

	@Override
	public void initViews() {
		setTitle("乐听我说");
		titlebar.setRightIcon(R.mipmap.icon_media);
		// setupListeners uses refreshLayout and loadMoreContainer, which are looked up in
		// initData, so both must already be set when it runs.
		setupListeners();
	}

	@Override
	public void initData() {
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_video);
		loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.loadmore_video);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_video);
		emptyView = (TextView) findViewById(R.id.tv_video_empty);
		gridView.setEmptyView(emptyView);
		// Shown through the grid's empty view whenever programs holds no items.
		emptyView.setText("暂时相关信息");
		adapter = new ProgramAdapter(this, programs);
		gridView.setAdapter(adapter);
		adapter.setStatefulLayout(statefulLayout);
		loadMoreContainer.setAutoLoadMore(true);
	}

	@Override
	public void onAfterViews() {
		super.onAfterViews();
		loadPrograms(true);
	}

	/**
	 * Posts the stored user id, pageNum, pageSize and isRecommend 1, then merges the reply's
	 * pgList into programs; callers set pageNum first.
	 */
	private void loadPrograms(final boolean showStatus) {
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
		postParams.put("pageNum", pageNum);
		postParams.put("pageSize", pageSize);
		postParams.put("isRecommend", 1);

		NetClient<ProgramResultModel> client = new NetClient<ProgramResultModel>(
				ApiUrls.HOME_URL);
		client.sendReq("getRecommendProgram",
				new TypeToken<ProgramResultModel>() {
				}.getType(), postParams,
				new NetCallBack<ProgramResultModel>() {

					@Override
					public void onSuccess(ProgramResultModel response, String msg) {
						statefulLayout.showContent();
						// Page 1 drops earlier rows, so a refresh starts from a clean list.
						if (1 == pageNum) {
							programs.clear();
						}

						// The reply wraps the page in pgList; a null reply or a null list is
						// treated as the last page.
						if (response != null && response.getPgList() != null) {
							List<ProgramModel> pgList = response.getPgList();
							programs.addAll(pgList);
							// A full page may have a successor: if pageSize is 20, 20 items keep
							// auto load-more on and 12 stop it.
							if (pgList.size() == pageSize) {
								loadMoreContainer.loadMoreFinish(
										programs.size() == 0, true);
							} else {
								loadMoreContainer.loadMoreFinish(
										programs.size() == 0, false);
							}
						} else {
							loadMoreContainer.loadMoreFinish(
									programs.size() == 0, false);
						}

						// The adapter bound in initData shares programs, so the grid keeps its
						// place while a page is appended.
						adapter.notifyDataSetChanged();
						stopRefresh(refreshLayout);
					}

					@Override
					public void onFailure(BaseResBody error) {
						statefulLayout.showContent();
						stopRefresh(refreshLayout);
						// A failed first page keeps pageNum at 1 and leaves the footer as it was;
						// only later pages are rolled back.
						if (pageNum > 1) {
							pageNum--;
							loadMoreContainer.loadMoreFinish(programs.isEmpty(), true);
						}
						ToastUtils.show(StringUtil.getValue(error.getMsg()));
					}
				}, statefulLayout, showStatus);
	}

	private void stopRefresh(PtrClassicFrameLayout refreshLayout) {
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
	}

	private void setupListeners() {

		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 1 makes onSuccess clear programs before adding the fresh page.
				pageNum = 1;
				loadPrograms(false);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pull is allowed only while the grid can be pulled down from its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						gridView, header);
			}
		});

		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Advances before the request; onFailure steps it back if this page fails.
				pageNum++;
				loadPrograms(false);
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		Intent intent = new Intent(RecommendProgramListActivity.this,
				PlayActivity.class);
		// Opens the player with autoPlay false, whereas RankListActivity's play-all passes true.
		intent.putExtra("autoPlay", false);
		startActivity(intent);
	}
}
