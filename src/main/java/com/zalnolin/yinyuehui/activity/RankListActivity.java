/*
 * Shows one ranking list, chosen by the "type" intent extra, loads it page by page from the home
 * API, and can queue the whole list for playback. The records list is shared with the adapter.
 * Page 1 replaces its contents and later pages are appended, then every entry is stamped with the
 * rank type and the adapter is told to redraw. Pull-to-refresh resets pageNum to 1 and auto
 * load-more increments it before calling loadRankList, so pageNum names the page being requested.
 * Play-all writes each loaded record into the local music database and then opens PlayActivity on
 * the first record.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.RecordRankAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.e.PlayMode;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.RecordModel;
import com.zalnolin.yinyuehui.util.Preferences;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListActivity extends BaseActivity {

	private ListView listView;
	private RecordRankAdapter adapter;

	private PtrClassicFrameLayout refreshLayout;
	private LoadMoreListViewContainer loadMoreContainer;
	private TextView emptyView;
	/**
	 * Sent to the server as the page size and also used as the test for a further page: a reply of
	 * exactly this many rows means more may follow.
	 */
	private int pageSize = AppConfig.MAX_LIMIT;

	/**
	 * One-based page of the latest request; when it is 1 a successful reply replaces the list
	 * instead of extending it.
	 */
	private int pageNum = 1;

	/**
	 * Handed to RecordRankAdapter in initData and only cleared or appended to, never reassigned,
	 * so the adapter keeps reading this same list.
	 */
	private List<RecordModel> records = new ArrayList<RecordModel>();
	/**
	 * Read from the "type" extra; it picks the header title, is sent as the request's "type"
	 * field, is written onto every loaded record and, when 3, hides the play-all row.
	 */
	private int rankType;

	private TextView songCountView;
	private MusicDao musicDb;
	/**
	 * Cover passed by the caller; the sharp ivPic copy goes through StringUtil.getPicRealUrl,
	 * while the blurred header copy loads the value as given.
	 */
	private String coverUrl;
	private boolean isLoading;
	private TextView nameView;
	private TextView titleView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_rank_list;
	}

	@Override
	public void initViews() {
		coverUrl = getIntent().getStringExtra("coverUrl");
		setupListeners();
		Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(coverUrl))
				.placeholder(R.color.gray_e7).into((ImageView) findViewById(R.id.ivPic));
		// BlurTransformation with radius 25 and sampling 10, then a centre crop; the next line
		// fades the view to 30% opacity so it sits behind the header content.
		Glide.with(MusicApp.getInstance()).load(coverUrl).bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(this, 25, 10), new com.bumptech.glide.load.resource.bitmap.CenterCrop(this)).into((ImageView) findViewById(R.id.ivUserHeadBg));
		findViewById(R.id.ivUserHeadBg).setAlpha(0.3f);
	}

	/**
	 * Types 1, 2 and 3 each get their own title; any other value, 0 for example, keeps the initial
	 * default title.
	 */
	private String getTypeTitle() {
		String title = "翻唱榜";
		if (1 == rankType) {
			title = "原创榜";
		} else if (2 == rankType) {
			title = "节目榜";
		} else if (3 == rankType) {
			title = "视频播放榜";
		}
		return title;
	}

	@Override
	public void initData() {
		musicDb = new MusicDao(this);
		// Defaults to 1 when the extra is absent, so such an intent opens the type-1 list.
		rankType = getIntent().getIntExtra("type", 1);
		setTitlebarVisible(false);
		findViewById(R.id.img_back).setOnClickListener(this);
		songCountView = (TextView) findViewById(R.id.tv_song_counts);
		nameView = (TextView) findViewById(R.id.tv_misicuser_name);
		titleView = (TextView) findViewById(R.id.tv_rank_title);
		nameView.setText(getTypeTitle());
		titleView.setText(getTypeTitle());
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_ranklist);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_ranklist);
		listView = (ListView) findViewById(R.id.lv_ranklist);
		emptyView = (TextView) findViewById(R.id.tv_ranklist_empty);
		listView.setEmptyView(emptyView);
		adapter = new RecordRankAdapter(this, records, rankType);
		listView.setAdapter(adapter);
		adapter.setStateLayout(statefulLayout);

		// Type 3 hides the play-all row; the click listener below is attached either way but
		// cannot fire while the row is gone.
		if (3 == rankType) {
			findViewById(R.id.layout_paly_all).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_paly_all).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.layout_paly_all).setOnClickListener(this);
	}

	@Override
	public void onAfterViews() {
		super.onAfterViews();
		// The first load passes true so the stateful layout can show its loading state; refresh
		// and load-more pass false.
		loadRankList(true);
	}

	/**
	 * Posts the stored user id, pageNum, pageSize and rankType to getTypeRankingList and merges
	 * the reply into records; callers set pageNum before calling.
	 */
	private void loadRankList(final boolean showStatus) {
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
		postParams.put("pageNum", pageNum);
		postParams.put("pageSize", pageSize);
		postParams.put("type", rankType);// 1原创榜 2节目榜 3视频播放榜

		NetClient<List<RecordModel>> client = new NetClient<List<RecordModel>>(
				ApiUrls.HOME_URL);
		client.sendReq("getTypeRankingList",
				new TypeToken<List<RecordModel>>() {
				}.getType(), postParams, new NetCallBack<List<RecordModel>>() {

					@Override
					public void onSuccess(List<RecordModel> reponse, String msg) {
						statefulLayout.showContent();
						// On page 1 the old rows are dropped, so a refresh does not keep rows from
						// earlier pages.
						if (1 == pageNum) {
							records.clear();
						}
						if (reponse != null) {
							records.addAll(reponse);
							// First flag says the list is empty, second whether more may follow:
							// if pageSize is 20, a 20-row reply keeps load-more on and a 7-row
							// reply ends it.
							loadMoreContainer.loadMoreFinish(
									records.size() == 0,
									reponse.size() == pageSize);
						} else {
							// A null body is treated as the last page.
							loadMoreContainer.loadMoreFinish(
									records.size() == 0, false);
						}
						// Re-stamps every record, earlier pages included, with the current rank
						// type.
						for (RecordModel recordModel : records) {
							recordModel.setType(rankType);
						}
						adapter.notifyDataSetChanged();
						if (records != null) {
							// The count is the number of rows loaded so far, not a server total;
							// with two full pages of 20 it reads 40.
							songCountView
									.setText("（共" + records.size() + "首）");
						}
						stopRefresh(refreshLayout);
					}

					@Override
					public void onFailure(BaseResBody error) {
						// A failed load-more steps pageNum back, so the next scroll asks for the
						// same page again.
						statefulLayout.showContent();
						stopRefresh(refreshLayout);
						if (pageNum > 1) {
							pageNum--;
							loadMoreContainer.loadMoreFinish(records.isEmpty(), true);
						}
						ToastUtils.show(StringUtil.getValue(error.getMsg()));
					}
				}, statefulLayout, showStatus);
	}

	/**
	 * Ends the pull-to-refresh animation; both the success and the failure callbacks call it so
	 * the header stops spinning either way.
	 */
	private void stopRefresh(PtrClassicFrameLayout refreshLayout) {
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
	}

	private void setupListeners() {

		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Restarting at page 1 makes onSuccess clear records before adding the fresh rows.
				pageNum = 1;
				loadRankList(false);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pulling is allowed only while the list itself can be pulled down from its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});

		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Advances before the request; onFailure steps it back if that page fails.
				pageNum++;
				loadRankList(false);
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.layout_paly_all:
			playAll();
			break;
		}
	}

	/**
	 * Returns at once on an empty list. Otherwise saves each record as a Music row with isCollect
	 * 0 and the current time, asks the play service, when present, to reload its list, stores loop
	 * play mode and opens PlayActivity with autoPlay on the first record.
	 */
	private void playAll() {
		if (records == null || records.size() == 0) {
			return;
		}
		RecordModel playMusic = null;
		for (RecordModel recordModel : records) {
			// The record at position 0 becomes the one handed to PlayActivity.
			if (0 == records.indexOf(recordModel)) {
				playMusic = recordModel;
			}
			Music music = new Music();
			music.setTitle(recordModel.getrName());
			music.setMusicId(recordModel.getrId());
			music.setCoverPath(recordModel.getMusicCover());
			music.setPath(recordModel.getMusicPath());
			music.setIsCollect(0);
			// Each saved row is stamped with the current local time in yyyy-MM-dd HH:mm:ss form.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowdate = df.format(new Date());
			music.setTime(nowdate);
			music.setLrcPath(recordModel.getLrcPath());
			music.setArtist(recordModel.getCreator());
			musicDb.saveMusic(music);

			if (null != getPlayService()) {
				getPlayService().updateMusicList();
			}
		}
		// Loop mode is stored before the player is opened.
		Preferences.savePlayMode(PlayMode.LOOP.getValue());
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("name", playMusic.getrName());
		// Only the music path is resolved through getVideoRealUrl; the cover and lyric paths are
		// passed as stored.
		intent.putExtra("musicUrl",
				StringUtil.getVideoRealUrl(playMusic.getMusicPath()));
		intent.putExtra("imgUrl", playMusic.getMusicCover());
		intent.putExtra("musicId", playMusic.getrId());
		intent.putExtra("isCollect", playMusic.getIsCollect());
		intent.putExtra("autoPlay", true);
		intent.putExtra("artist", playMusic.getCreator());
		intent.putExtra("lrcPath", playMusic.getLrcPath());
		intent.putExtra("isVip", playMusic.getIsVip());
		startActivity(intent);
	}
}
