/*
 * Lists the user's music sheets, fetched once from my/musicsheet with type 1, and shows how many
 * tracks the local music database holds. No request is made when no user id is stored. The
 * layout_recent_play row opens PlayListActivity and the title-bar right icon opens PlayActivity.
 * The activity registers with the default EventBus in onCreate and unregisters in onDestroy.
 */
package com.zalnolin.yinyuehui.activity;

import android.support.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.MusicSheetAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.EventBusMsg;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.util.EventBusFatory;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecentPlayActivity extends BaseActivity {

	private ListView listView;

	private MusicSheetAdapter adapter;
	/**
	 * Shared with MusicSheetAdapter and only cleared or appended to, so the adapter keeps reading
	 * this list.
	 */
	private List<MusicSheet> sheets = new ArrayList<MusicSheet>();

	private PtrClassicFrameLayout refreshLayout;
	private LoadMoreListViewContainer loadMoreContainer;
	private TextView playNumView;
	private View recentLayout;

	private int pageSize = AppConfig.MAX_LIMIT;

	/**
	 * Nothing in this class changes it, so each successful reply replaces sheets.
	 */
	private int pageNum = 1;
	private MusicDao musicDb;

	@Override
	public int getLayoutId() {
		return R.layout.activity_recent_play;
	}

	@Override
	public void initViews() {
		// The load starts here with status display on.
		loadRecentPlays(true);
	}

	@Override
	public void initData() {
		setTitle("最近播放");
		// Built on the application context rather than this activity.
		musicDb = new MusicDao(MusicApp.getInstance());
		titlebar.setRightIcon(R.mipmap.icon_media);
		listView = (ListView) findViewById(R.id.lv_list);
		playNumView = (TextView) findViewById(R.id.tv_play_num);
		recentLayout = findViewById(R.id.layout_recent_play);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_video);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_video);

		recentLayout.setOnClickListener(this);

		adapter = new MusicSheetAdapter(this, sheets);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setStatefulLayout(statefulLayout);

		// The figure is the size of whatever getAllMusic returns, shown as text; a null result
		// leaves the view's layout text in place.
		if (null != musicDb && null != musicDb.getAllMusic()) {
			playNumView.setText(musicDb.getAllMusic().size() + "");
		}
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		Intent intent = new Intent(this, PlayActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy so the bus stops delivering to this activity once
		// it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.layout_recent_play) {
			startActivity(new Intent(this, PlayListActivity.class));

		}

	}

	/**
	 * Returns without a request when no user id is stored, leaving the list empty; otherwise posts
	 * the user id, page, page size and type 1.
	 */
	private void loadRecentPlays(final boolean showStatus) {
		String userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
		postParams.put("pageNum", pageNum);
		postParams.put("pageSize", pageSize);
		postParams.put("type", 1);

		NetClient<List<MusicSheet>> client = new NetClient<List<MusicSheet>>(
				ApiUrls.USER_URL);
		client.sendReq("my/musicsheet",
				new TypeToken<List<MusicSheet>>() {
				}.getType(), postParams,
				new NetCallBack<List<MusicSheet>>() {

					@Override
					public void onSuccess(List<MusicSheet> reponse, String msg) {
						statefulLayout.showContent();
						// Page 1 replaces the list instead of extending it.
						if (1 == pageNum) {
							sheets.clear();
						}
						if (reponse != null) {
							sheets.addAll(reponse);
							// Load-more stays possible only when a full page arrives; a short
							// reply ends it.
							loadMoreContainer.loadMoreFinish(
									sheets.size() == 0,
									reponse.size() == pageSize);
						} else {
							// A null body is treated as the last page.
							loadMoreContainer.loadMoreFinish(
									sheets.size() == 0, false);
						}
						adapter.notifyDataSetChanged();
						stopRefresh(refreshLayout);
					}

					@Override
					public void onFailure(BaseResBody error) {
						// On failure the list keeps what it had, the refresh header is stopped and
						// the server message is shown as a toast.
						statefulLayout.showContent();
						stopRefresh(refreshLayout);
						ToastUtils.show(StringUtil.getValue(error.getMsg()));
					}
				}, statefulLayout, showStatus);
	}

	private void stopRefresh(PtrClassicFrameLayout refreshLayout) {
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
	}

	@Subscribe
	public void onEventMainThread(EventBusMsg event) {
		switch (event.getMsgCode()) {
		case EventBusFatory.EVENTBUSMSG_PLAY_MUSIC_LIST:
			break;

		default:
			break;
		}
	}
}
