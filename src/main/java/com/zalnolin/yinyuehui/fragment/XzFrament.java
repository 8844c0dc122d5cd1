/*
 * Shows locally stored download records of one type, read from DownLoadDao into a list that the
 * adapter holds by reference. Each reload refills that list in place and then tells the adapter to
 * redraw. initViews reads the arguments and wires the views. initData binds pull-to-refresh and
 * load-more, and both of them run the same full reload. onAfterViews starts the first reload, and
 * there is no paging.
 */
package com.zalnolin.yinyuehui.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.adapter.DownLoadListAdapter;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.database.DownLoadDao;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class XzFrament extends BaseFragment {

	private PtrClassicFrameLayout ptrLayout;
	private LoadMoreListViewContainer loadMoreContainer;
	private ListView listView;
	private TextView emptyView;

	private DownLoadListAdapter adapter;
	private String userId;
	/**
	 * Read from the "type" argument and defaulting to 1, it picks both the DAO query and the
	 * empty-list text.
	 */
	private int type; // 1:正在下载列表
	/**
	 * Shared with the adapter, so it is only ever cleared and refilled, never replaced.
	 */
	private List<DownLoadModel> downloads = new ArrayList<>();
    private DownLoadDao downloadDao = new DownLoadDao(MusicApp.getInstance());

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
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				reloadData(false);
			}
		});

		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				reloadData(false);
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
	}

	@Override
	public void initData() {
		// bindListeners dereferences ptrLayout and loadMoreContainer, so initViews must have run
		// before this.
		bindListeners();
	}


	@Override
	public void initViews() {

		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments bundle.
		userId = this.getArguments().getString("userId");
		type = this.getArguments().getInt("type", 1);

		// 加载数据
		downloads.clear();
		downloads.addAll(downloadDao.getDownloadsByType(type));

		// 初始化
		ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
		loadMoreContainer = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
		listView = (ListView) getView().findViewById(R.id.lv_catalog);
		emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);

		adapter = new DownLoadListAdapter(this.getActivity(), downloads,type);

		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		if (1 == type) {
			emptyView.setText("没有相关正在下载的信息");
		} else {
			emptyView.setText("没有相关下载信息");
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_catalog;
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onAfterViews() {
		super.onAfterViews();
		// 第一次加载
		reloadData(false);
	}


	/**
	 * Rereads every row of the current type and reports load-more as finished with a non-empty
	 * result and no further pages. A scroll to the bottom then asks for nothing more. The refresh
	 * header is closed one second later on the calling thread's looper, however long the read
	 * took.
	 */
	public void reloadData(boolean showLoadingPg) {

		// 完成更多数据 重置加载更多状态 设置是否需要加载更多
		loadMoreContainer.loadMoreFinish(false, false);
		// 加载数据
		downloads.clear();
		downloads.addAll(downloadDao.getDownloadsByType(type));

		adapter.notifyDataSetChanged();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishRefresh(ptrLayout);
			}
		}, 1000);

	}
	
}
