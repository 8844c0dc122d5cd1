/*
 * Shows the user's recordings stored through RecordDao and opens a RecordPlayDialog when one is
 * tapped, pausing the app's playback service first. Pull-to-refresh and load-more both reread the
 * full list from the database and build a new adapter each time. onResume refills the current list
 * in place instead. initViews finds the views and creates a MediaPlayer that onDestroy releases.
 * initData binds listeners, sets the first adapter and the click handler, and onAfterViews does
 * the first load.
 */
package com.zalnolin.yinyuehui.fragment;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.yinyuehui.adapter.RecordListAdapter;
import com.zalnolin.yinyuehui.base.AppState;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.database.RecordDao;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.widget.RecordPlayDialog;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ZpRecordFrament extends BaseFragment {

	private PtrClassicFrameLayout ptrLayout;
	private LoadMoreListViewContainer loadMoreContainer;
	private ListView listView;
	private TextView emptyView;

	private RecordListAdapter adapter;
	private String userId;
	private int type;
	/**
	 * Replaced by loadRecords and refreshList but refilled in place by onResume; the click handler
	 * reads whichever list is stored here.
	 */
	private List<RecordModel> records = new ArrayList<>();
	private RecordDao recordDao = new RecordDao(MusicApp.getInstance());
	private MediaPlayer mediaPlayer;
	private boolean editMode = false;

	/**
	 * Reads all records, not a page, and swaps in a new adapter over that list. Unlike initData,
	 * it does not pass the stateful layout, and edit mode set on the old adapter is not carried
	 * over. The refresh header closes one second later.
	 */
	private void loadRecords(boolean showLoadingPg) {
		records = recordDao.getUserRecords();
		adapter = new RecordListAdapter(this.getActivity(), records, type);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishRefresh(ptrLayout);
			}
		}, 1000);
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
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadRecords(false);
			}
		});

		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadRecords(false);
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
	 * Same reload as loadRecords without scheduling the refresh-header close.
	 */
	public void refreshList(){
		records = recordDao.getUserRecords();

		adapter = new RecordListAdapter(this.getActivity(), records, type);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();


	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Applies to the adapter current at the time of the call; a later reload builds a new one.
		adapter.setEditMode(editMode);
	}

	@Override
	public void initData() {

		if (this.getArguments() != null) {
			userId = this.getArguments().getString("userId");
			type = this.getArguments().getInt("type", 1);
		}

		bindListeners();

		if (this.getActivity() != null) {
			adapter = new RecordListAdapter(this.getActivity(), records, type);

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			adapter.setStatefulLayout(statefulLayout);
		}

		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// stop current playback before opening the record player
					try {
						// Playback is paused only when the hosting BaseActivity has a play
						// service; any exception here is ignored, so the dialog still opens.
						if (ZpRecordFrament.this.getActivity() != null && ((BaseActivity) ZpRecordFrament.this.getActivity()).getPlayService() != null) {
							AppState.getPlayService().pause();
						}
					} catch (Exception e) {

					}

					// position indexes the records field, which matches the adapter's rows because
					// every adapter is built over the list stored here.
					RecordModel recordModel = records.get(position);

					new RecordPlayDialog(((BaseActivity)getActivity()),recordModel, statefulLayout).show();
				}
			});
		}

	}


	@Override
	public void initViews() {
		// Created on each initViews call and released in onDestroy.
		mediaPlayer = new MediaPlayer();

		if (getView() != null) {
			// 初始化
			ptrLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_catalog);
			loadMoreContainer =
					(LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_catalog);
			listView = (ListView) getView().findViewById(R.id.lv_catalog);
			emptyView = (TextView) getView().findViewById(R.id.tv_catalog_empty);
			listView.setEmptyView(emptyView);
			emptyView.setText("没有相关录音作品");
		}

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onAfterViews() {
		super.onAfterViews();
		// 第一次加载
		loadRecords(true);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				// Cleared after release, so a later call skips the release.
				mediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refilled in place: the adapter shows this same list, and its edit mode stays.
		records.clear();
		records.addAll(recordDao.getUserRecords());
		adapter.notifyDataSetChanged();
	}
}
