/*
 * Shows a paged grid of videos, hot or newest according to the type argument, with pull-to-refresh
 * and automatic load-more. The two loaders differ in endpoint and in the isRecommend flag, and
 * they share pageNum, videoList and videoAdapter. A pull sets pageNum to 1 and scrolling to the
 * end raises it. A page-1 reply rebuilds the grid, while any other reply adds to videoList and
 * notifies the adapter. initViews must have found the views before initData installs the handlers,
 * and onAfterViews starts the first load with a dialog; a type other than 1 or 2 sends no request.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.VideoModel;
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

/**
 * 视频页面
 */
public class VideoFrament extends BaseFragment {

    /**
     * 下拉刷新控件
     */
    private PtrClassicFrameLayout refreshLayout;

    /**
     * 上拉加载更多控件
     */
    private LoadMoreGridViewContainer loadMoreContainer;

    /**
     * gridview
     */
    private GridViewWithHeaderAndFooter gridView;

    /**
     * 空白提示文本
     */
    private TextView emptyView;

    /**
     * page size
     */
    private int pageSize = AppConfig.MAX_LIMIT;

    /**
     * page no
     */
    private int pageNum = 1;

    /**
     * 类型，1表示最热，2表示最新
     */
    private int type;

    /**
     * Backing list for the grid adapter; page 1 replaces its contents and later pages are added to
     * it.
     */
    private List<VideoModel> videoList = new ArrayList<>();

    /**
     * The grid's adapter over videoList; a later page only notifies it.
     */
    private CommonAdapter<VideoModel> videoAdapter;

    /**
     * 加载最热视频
     *
     * @param showDialog
     */
    private void loadHotVideos(final boolean showDialog) {
        // Sends the shared pageNum and pageSize, so the caller sets pageNum before calling: 1 for
        // a refresh, one more than the last page for load-more.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        NetClient<List<VideoModel>> client = new NetClient<>(ApiUrls.HOME_URL);
        client.sendReq("getHotVideo", new TypeToken<List<VideoModel>>() {
        }.getType(), params, new NetCallBack<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> value, String msg) {
                statefulLayout.showContent();
                stopRefresh(refreshLayout);

                // Clearing on page 1 removes the old rows before the reply is added, so a refresh
                // does not duplicate them.
                if (1 == pageNum) {
                    videoList.clear();
                }

                if (value != null) {
                    videoList.addAll(value);
                    // The first argument marks an empty list and the second tells the container
                    // whether more may follow. For example, if pageSize is 20, a reply of 20 items
                    // keeps load-more on and a reply of 7 ends it.
                    loadMoreContainer.loadMoreFinish(videoList.size() == 0, value.size() == pageSize);
                } else {
                    // A null reply ends load-more, and it counts as empty only if nothing was
                    // loaded before.
                    loadMoreContainer.loadMoreFinish(videoList.size() == 0, false);
                }

                // Page 1 sets a new adapter over videoList; a later page goes into the adapter the
                // grid has, so the grid keeps its place.
                if (1 != pageNum) {
                    // Adding a page goes through videoAdapter, which only a page-1 success
                    // assigns.
                    videoAdapter.notifyDataSetChanged();
                    return;
                }
                // The adapter is stored in videoAdapter as it is set, so later pages notify this
                // same instance.
                gridView.setAdapter(videoAdapter = new CommonAdapter<VideoModel>(getActivity(), R.layout.item_sheet_music_ytws, videoList) {
                    @Override
                    protected void convert(ViewHolder holder, final VideoModel item, int position) {
                        holder.setText(R.id.tvMusicName, StringUtil.getValue(item.getVideoName()));
                        ImageView iv = holder.getView(R.id.ivPic);
                        // The logo shows while a thumbnail loads, and gray shows if the load
                        // fails.
                        Glide.with(MusicApp.getInstance())
                                .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                                .error(R.color.gray_de)
                                .placeholder(R.mipmap.logo)
                                .into(iv);
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the video's detail screen with its id and thumbnail URL as
                                // extras.
                                Intent intent = new Intent(getActivity(), VideoInfoActivity.class);
                                intent.putExtra("videoId", item.getVideoId());
                                intent.putExtra("imgUrl", item.getImgUrl());
                                startActivity(intent);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(BaseResBody error) {
                statefulLayout.showContent();
                // A failed load-more steps back; the next scroll asks for that page again.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(videoList.isEmpty(), true);
                }
                stopRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, showDialog);
    }

    /**
     * 加载最新视频
     *
     * @param showDialog
     */
    private void loadNewestVideos(final boolean showDialog) {
        // Same flow as loadHotVideos, but against getNewestVideo and without the isRecommend flag.
        // Both share pageNum, videoList and videoAdapter, so any change to paging or adapter
        // handling in one applies to the other as well.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        NetClient<List<VideoModel>> client = new NetClient<>(ApiUrls.HOME_URL);
        client.sendReq("getNewestVideo", new TypeToken<List<VideoModel>>() {
        }.getType(), params, new NetCallBack<List<VideoModel>>() {
            @Override
            public void onSuccess(List<VideoModel> value, String msg) {
                statefulLayout.showContent();
                stopRefresh(refreshLayout);

                if (1 == pageNum) {
                    videoList.clear();
                }

                if (value != null) {
                    videoList.addAll(value);
                    loadMoreContainer.loadMoreFinish(videoList.size() == 0, value.size() == pageSize);
                } else {
                    loadMoreContainer.loadMoreFinish(videoList.size() == 0, false);
                }

                if (1 != pageNum) {
                    videoAdapter.notifyDataSetChanged();
                    return;
                }
                gridView.setAdapter(videoAdapter = new CommonAdapter<VideoModel>(getActivity(), R.layout.item_sheet_music_ytws, videoList) {
                    @Override
                    protected void convert(ViewHolder holder, final VideoModel item, int position) {

                        holder.setText(R.id.tvMusicName, StringUtil.getValue(item.getVideoName()));
                        ImageView iv = holder.getView(R.id.ivPic);
                        Glide.with(MusicApp.getInstance())
                                .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                                .error(R.color.gray_de)
                                .placeholder(R.mipmap.logo)
                                .into(iv);
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), VideoInfoActivity.class);
                                intent.putExtra("videoId", item.getVideoId());
                                intent.putExtra("imgUrl", item.getImgUrl());
                                startActivity(intent);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(BaseResBody error) {
                statefulLayout.showContent();
                // A failed load-more steps back; the next scroll asks for that page again.
                if (pageNum > 1) {
                    pageNum--;
                    loadMoreContainer.loadMoreFinish(videoList.isEmpty(), true);
                }
                stopRefresh(refreshLayout);
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, showDialog);
    }

    /**
     * Guards against initViews not having assigned the frame.
     */
    private void stopRefresh(PtrClassicFrameLayout layout) {
        if (layout != null) {
            layout.refreshComplete();
        }
    }

    private void initRefreshAndLoadMore() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull refreshes only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes the reply clear videoList and rebuild the adapter.
                pageNum = 1;
                if (1 == type) {
                    loadHotVideos(false);
                } else if (2 == type) {
                    loadNewestVideos(false);
                }
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request so the loader sends the next page, for example 2 after
                // the first screen.
                pageNum++;
                if (1 == type) {
                    loadHotVideos(false);
                } else if (2 == type) {
                    loadNewestVideos(false);
                }
            }
        });

        // Load-more starts on its own when the grid is scrolled to its end, without a tap on a
        // footer.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            // A missing type key defaults to 1, hot videos.
            type = getArguments().getInt("type", 1);
        }
        // Installs handlers on the views found in initViews, so that method must have run first.
        initRefreshAndLoadMore();
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_video);
            loadMoreContainer = (LoadMoreGridViewContainer) getView().findViewById(R.id.loadmore_video);
            gridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.lv_video);
            emptyView = (TextView) getView().findViewById(R.id.tv_video_empty);
            // The empty text appears whenever the adapter holds no videos.
            gridView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onAfterViews() {
        // Calls the base class first, then starts the first load with a dialog for the current
        // type.
        super.onAfterViews();

        if (1 == type) {
            loadHotVideos(true);
        } else if (2 == type) {
            loadNewestVideos(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

}
