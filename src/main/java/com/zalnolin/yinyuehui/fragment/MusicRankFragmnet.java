/*
 * Shows a list of rank charts, each with a cover and the names of its first three songs, fetched
 * from the home API and reloaded by pulling the list down. initViews finds the list and the
 * pull-to-refresh frame and installs the refresh handler. onAfterViews starts the first load with
 * a dialog, and each pull starts another load without one. Every reply, success or failure, ends
 * the refresh animation and shows the stateful layout's content. A success replaces the whole
 * adapter, and tapping a row opens RankListActivity for that chart.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.zalnolin.yinyuehui.activity.RankListActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.RankListItemModel;
import com.zalnolin.yinyuehui.model.RankMainClientModel;
import com.zalnolin.yinyuehui.model.RankModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜fragment
 */
public class MusicRankFragmnet extends BaseFragment {
    private ListView rankListView;
    private PtrFrameLayout refreshLayout;

    /**
     * Requests page 1 of the recommended rankings, four per page, for the stored user id.
     * isShowDialog goes to the client together with statefulLayout: the first load passes true and
     * a pull refresh passes false.
     */
    private void loadRankList(boolean isShowDialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", 4);
        NetClient<RankModel> client = new NetClient<>(ApiUrls.HOME_URL);
        client.sendReq("getRankingList", RankModel.class, params, new NetCallBack<RankModel>() {
            @Override
            public void onSuccess(final RankModel value, String msg) {
                statefulLayout.showContent();
                // Called on both the success and the failure path, so the pull header closes
                // whether or not a pull started the load.
                refreshLayout.refreshComplete();
                // Each success builds a fresh adapter over value.getResult(), so the list shows
                // only the latest reply rather than adding it to the old rows.
                rankListView.setAdapter(new CommonAdapter<RankMainClientModel>(getActivity(), R.layout.item_view_rank_list, value.getResult()) {
                    @Override
                    protected void convert(ViewHolder holder, final RankMainClientModel rank, int position) {
                        ImageView iv = holder.getView(R.id.ivPic);
                        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(rank.getCoverUrl()))
                                .placeholder(R.color.gray_e7).into(iv);
                        // Rows number the chart's first three entries 1. to 3., reading indexes 0,
                        // 1 and 2 of getRankList().
                        holder.setText(R.id.tvMusic1, "1." + StringUtil.getValue(rank.getRankList().get(0).getRName()));
                        holder.setText(R.id.tvMusic2, "2." + StringUtil.getValue(rank.getRankList().get(1).getRName()));
                        holder.setText(R.id.tvMusic3, "3." + StringUtil.getValue(rank.getRankList().get(2).getRName()));
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), RankListActivity.class);
                                // The chart's type comes from its first entry and is passed with
                                // the cover URL as the extras that RankListActivity opens with.
                                intent.putExtra("type", rank.getRankList().get(0).getType());
                                intent.putExtra("coverUrl", rank.getCoverUrl());
                                startActivity(intent);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(BaseResBody error) {
                statefulLayout.showContent();
                refreshLayout.refreshComplete();
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, isShowDialog);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_rank;
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            rankListView = (ListView) getView().findViewById(R.id.lvRank);
            refreshLayout = (PtrFrameLayout) getView().findViewById(R.id.ptr_home3);
            final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
            refreshLayout.addPtrUIHandler(header);
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    if (getView() == null) {
                        return false;
                    }
                    if (rankListView != null) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rankListView, header);
                    } else {
                        return false;
                    }
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadRankList(false);
                }
            });
            // Horizontal drags are not treated as a pull-down gesture.
            refreshLayout.disableWhenHorizontalMove(true);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAfterViews() {
        loadRankList(true);
    }

    @Override
    public void initListeners() {

    }


}
