/*
 * Shows another user's profile page: name and avatar (with a blurred copy as the header
 * background), counts from the profile, a follow toggle, and a paged list of that user's posts.
 * initData looks up the views and binds dynamicList to the adapter. initViews reads the target id
 * and name from the Intent extras and starts the first post load. onAfterViews then loads the
 * profile. Pull-to-refresh resets pageNum and reloads both; reaching the list end raises pageNum
 * and fetches the next page. loadUserInfo and loadDynamics both rewrite the shared dynamicList, so
 * whichever reply arrives last decides what the list shows, and the follow button's tag carries
 * the follow state between loadUserInfo, onClick and the follow calls.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.DynamicListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
import com.zalnolin.yinyuehui.model.MusicerInfo;
import com.zalnolin.yinyuehui.util.StatusBarUtils;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.CircleImageView;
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

/**
 * 音乐人主页
 */

public class MusicerInfoActivity extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private DynamicListAdapter dynamicAdapter;
    private TextView nameText;
    private ImageView headBackground;
    private CircleImageView headImage;
    private TextView followButton;
    /**
     * Backing list for dynamicAdapter, which is built on this same instance, so it is changed in
     * place with clear/addAll and never reassigned.
     */
    private List<Dynamicinfo> dynamicList = new ArrayList<>();

    /**
     * Requested page size; a reply with exactly this many items is taken to mean another page may
     * exist.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * 1-based page of the post list: reset to 1 on refresh, raised before each load-more, and
     * lowered again if that load fails.
     */
    private int pageNum = 1;
    /**
     * From the "musicUserId" extra; sent as otherUserId to the profile and follow endpoints and as
     * userId to the post list endpoint.
     */
    private String targetUserId;
    private String targetUserName;

    @Override
    public void initViews() {
        // Either extra may be absent and stay null; the name is always displayed through
        // StringUtil.getValue.
        targetUserId = getIntent().getStringExtra("musicUserId");
        targetUserName = getIntent().getStringExtra("musicUserName");

        setTitlebarVisible(false);

        // Relies on refreshLayout and loadMoreContainer already being assigned by initData.
        initListeners();

        // First page with a loading dialog; pageNum is still 1 here, so the reply replaces the
        // list.
        loadDynamics(true);

        // Shows the name passed in right away; loadUserInfo overwrites it with the server's name
        // once the profile arrives.
        nameText.setText(StringUtil.getValue(targetUserName));

    }

    @Override
    public void initData() {
        StatusBarUtils.setStatusColor(this, getResources().getColor(R.color.transparent), true);

        nameText = (TextView) findViewById(R.id.tv_misicuser_name);
        headBackground = (ImageView) findViewById(R.id.ivUserHeadBg);
        headImage = (CircleImageView) findViewById(R.id.ivUserHead);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_musicerlist);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_musicerlist);
        listView = (ListView) findViewById(R.id.lv_musicerlist);
        emptyView = (TextView) findViewById(R.id.tv_musicerlist_empty);
        followButton= (TextView) findViewById(R.id.tv_gz);
        // The ListView shows this view whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        listView.setAdapter(dynamicAdapter);
        dynamicAdapter.setStatefulLayout(statefulLayout);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // Profile load with a dialog; it also sets the follow button's tag, which onClick needs
        // before the button does anything.
        loadUserInfo(true);
        followButton.setOnClickListener(this);
    }

    private void initListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows pull-to-refresh only when the ListView itself is scrolled to its top,
                // checking listView rather than the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from page 1 and reloads profile and posts without a dialog; the
                // page-1 branch in loadDynamics then clears the old rows.
                pageNum = 1;
                loadUserInfo(false);
                loadDynamics(false);
            }


        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advance before requesting; loadDynamics' onFailure undoes this so a retry asks
                // for the same page. E.g. page 2 is shown, load-more asks for 3, and if that fails
                // pageNum returns to 2.
                pageNum++;
                loadDynamics(false);
            }
        });

        // The next page is requested automatically at the list end, as long as the last
        // loadMoreFinish reported more data.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // These layouts and the back image are all handled by onClick below.
        findViewById(R.id.layout_fs).setOnClickListener(this);
        findViewById(R.id.layout_gz).setOnClickListener(this);
        findViewById(R.id.layout_zp).setOnClickListener(this);
        findViewById(R.id.layout_gq).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent intent;
        // Each case passes the target's id and name on. layout_fs and layout_gz both open
        // MyFsActivity and differ only in type (2 and 1). layout_zp and layout_gq pass type 2 with
        // the name under "name" rather than "userName".
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_fs:
                intent = new Intent(this, MyFsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("userId", targetUserId);
                intent.putExtra("userName", targetUserName);
                startActivity(intent);
                break;
            case R.id.layout_gz:
                intent = new Intent(this, MyFsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId", targetUserId);
                intent.putExtra("userName", targetUserName);
                startActivity(intent);
                break;
            case R.id.layout_zp:
                intent = new Intent(this, MyProductListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", targetUserName);
                intent.putExtra("userId", targetUserId);
                startActivity(intent);
                break;
            case R.id.layout_gq:
                intent = new Intent(this, MySongListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", targetUserName);
                intent.putExtra("userId", targetUserId);
                startActivity(intent);
                break;
            case R.id.tv_gz:
                // the follow state is only known once the user info has loaded
                if (v.getTag() == null) {
                    break;
                }
                // Tag 1 means the profile reported isFollow == 1, so a click cancels; tag 0
                // follows. Tags are Integers set only in this class, so the cast holds; any other
                // value does nothing.
                if((Integer)v.getTag() == 1){
                    unfollowUser(true);
                }else if((Integer)v.getTag() == 0){
                    followUser(true);
                }

                break;
        }
    }

    /**
     * Fetches targetUserId's profile as seen by the logged-in user, whose id is read from shared
     * data. Success fills the header views, the follow state and the post list; failure ends the
     * refresh and shows the server message.
     */
    private void loadUserInfo(boolean loadingDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("otherUserId", targetUserId);

        NetClient client = new NetClient<MusicerInfo>(ApiUrls.OTHER_URL);
        client.sendReq("user/info", new TypeToken<MusicerInfo>() {
        }.getType(), map, new NetCallBack<MusicerInfo>() {
            @Override
            public void onSuccess(MusicerInfo result, String msg) {
                // Content is shown before the null check, so even a null result leaves the loading
                // state.
                statefulLayout.showContent();
                if (result == null) {
                    return;
                }

                nameText.setText(StringUtil.getValue(result.getUserName()));

                // The avatar loads through the application context with a placeholder; the same
                // URL is loaded again, blurred and center-cropped, into the header background.
                com.bumptech.glide.Glide.with(MusicApp.getInstance()).load(result.getHeadImg()).placeholder(R.mipmap.btn_gf_home).into(headImage);

                com.bumptech.glide.Glide.with(MusicApp.getInstance()).load(result.getHeadImg())
                        .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(MusicerInfoActivity.this, 25, 10),
                                new CenterCrop(MusicerInfoActivity.this)).into(headBackground);
                ((TextView) findViewById(R.id.tvGZ)).setText(StringUtil.getValue(result.getFollowNum()));
                ((TextView) findViewById(R.id.tvGQ)).setText(StringUtil.getValue(result.getMusicNum()));
                ((TextView) findViewById(R.id.tvFS)).setText(StringUtil.getValue(result.getBeFollowNum()));

                // A null isFollow counts as not following, giving the follow label and tag 0.
                if(result.getIsFollow() !=null && result.getIsFollow() == 1){
                    followButton.setText("取消关注");
                    followButton.setTag(1);

                }else{
                    followButton.setText("关注");
                    followButton.setTag(0);
                }

                // Replaces the post list with the one embedded in the profile reply; if there is
                // none, the list stays empty until loadDynamics fills it.
                dynamicList.clear();

                if(result !=null && result.getDynamicList() !=null){
                    dynamicList.addAll(result.getDynamicList());
                }

                dynamicAdapter.notifyDataSetChanged();
                finishRefresh(refreshLayout);

            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, loadingDialog);
    }

    /**
     * Follows targetUserId. On success it switches the button to the unfollow label and tag 1
     * without reloading the profile, so the counts on screen are not updated.
     */
    private void followUser(boolean loadingDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("otherUserId", targetUserId);

        NetClient client = new NetClient<Void>(ApiUrls.OTHER_URL);
        client.sendReq("user/follow", new TypeToken<Void>() {
        }.getType(), map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void result, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                followButton.setText("取消关注");
                followButton.setTag(1);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, loadingDialog);
    }

    /**
     * Same request shape as followUser, sent to "user/follow/cancel"; success sets the follow
     * label and tag 0.
     */
    private void unfollowUser(boolean loadingDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        map.put("otherUserId", targetUserId);

        NetClient client = new NetClient<Void>(ApiUrls.OTHER_URL);
        client.sendReq("user/follow/cancel", new TypeToken<Void>() {
        }.getType(), map, new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void result, String msg) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(msg));
                followButton.setText("关注");
                followButton.setTag(0);
            }

            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, loadingDialog);
    }

    /**
     * Requests page pageNum of targetUserId's posts. Page 1 replaces dynamicList and later pages
     * append. loadMoreFinish gets (list empty, more available), where more is true only for a full
     * page: pageSize items keep paging on, while e.g. 3 items stop it.
     */
    private void loadDynamics(boolean loadingDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", targetUserId);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);

        NetClient client = new NetClient<List<Dynamicinfo>>(ApiUrls.OTHER_URL);
        client.sendReq("user/dynamic/list", new TypeToken<List<Dynamicinfo>>() {
        }.getType(), map, new NetCallBack<List<Dynamicinfo>>() {
            @Override
            public void onSuccess(final List<Dynamicinfo> dynamicInfos, String msg) {
                statefulLayout.showContent();

                // A null page ends paging but keeps the existing rows, even on page 1.
                if (dynamicInfos == null) {
                    loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                    finishRefresh(refreshLayout);
                    return;
                }

                if (1 == pageNum) {
                    dynamicList.clear();
                }

                if (dynamicInfos != null) {
                    dynamicList.addAll(dynamicInfos);
                    loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, dynamicInfos.size() == pageSize);
                } else {
                    loadMoreContainer.loadMoreFinish(dynamicList.size() == 0, false);
                }


                dynamicAdapter.notifyDataSetChanged();

                finishRefresh(refreshLayout);
            }


            @Override
            public void onFailure(BaseResBody resBody) {
                statefulLayout.showContent();
                finishRefresh(refreshLayout);
                // Only a load-more failure rolls pageNum back; a failed page-1 load leaves it at
                // 1. Passing true for more keeps load-more enabled, so scrolling again retries the
                // same page.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(dynamicList.isEmpty(), true);
                }
                ToastUtils.show(StringUtil.getValue(resBody.getMsg()));
            }
        }, statefulLayout, loadingDialog);
    }

    /**
     * Tolerates a null layout, such as a call made before initData assigned the field.
     */
    private void finishRefresh(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_musicer_info;
    }

}
