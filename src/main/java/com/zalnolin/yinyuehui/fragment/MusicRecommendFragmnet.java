/*
 * Builds a recommendation home screen from a chain of network calls: the first call fetches a
 * module list that sets each section's row count and header text, and only when it finishes,
 * whether it succeeds or fails, does loadAll fire seven independent requests. Those requests fill
 * the banner, the style grid, the original-music grid, the sheet grid, the program grid, the video
 * grid and the singer grid. The four row-count fields are the state shared between the module
 * parser and the section loaders, so loadAll has to run after that parsing. Pull-to-refresh reruns
 * the same chain without a loading view and closes the indicator after a fixed delay. Taps on
 * items or banners open detail activities, passing ids, names and cover URLs as Intent extras.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.activity.ActivityListActivity;
import com.zalnolin.yinyuehui.activity.CatalogListActivity;
import com.zalnolin.yinyuehui.activity.MusicInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerInfoActivity;
import com.zalnolin.yinyuehui.activity.MusicerListActivity;
import com.zalnolin.yinyuehui.activity.OriginalMusicListActivity;
import com.zalnolin.yinyuehui.activity.RadioInfoActivity;
import com.zalnolin.yinyuehui.activity.RecommendProgramListActivity;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.activity.VideoInfoActivity;
import com.zalnolin.yinyuehui.activity.VideoListActivity;
import com.zalnolin.yinyuehui.activity.WebViewActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.ActivityBean;
import com.zalnolin.yinyuehui.model.Banner;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.HomeModule;
import com.zalnolin.yinyuehui.model.MusicModel;
import com.zalnolin.yinyuehui.model.MusicResultModel;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.model.MusicUser;
import com.zalnolin.yinyuehui.model.ProgramModel;
import com.zalnolin.yinyuehui.model.ProgramResultModel;
import com.zalnolin.yinyuehui.model.StyleModel;
import com.zalnolin.yinyuehui.model.VideoModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.CircleImageView;
import com.zalnolin.yinyuehui.widget.RoundTransformation;
import com.zalnolin.yinyuehui.widget.SVGridView;
import com.zalnolin.yinyuehui.widget.TextViewTarget;
import com.recker.flybanner.FlyBanner;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment behind the recommendation page; it registers itself as click listener for the section
 * headers, and the inherited statefulLayout field is shared by every request callback below.
 */
public class MusicRecommendFragmnet extends BaseFragment {
    private FlyBanner banner;
    private ScrollView scrollView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Set from outside through setMusicFragment; onClick dereferences it for the first header, so
     * it must be set before that header can be tapped.
     */
    private MusicFragmnet musicFragment;
    /**
     * Section header labels; loadHomeModules may overwrite them with module names, and
     * createText's current text is forwarded as the original-music list title.
     */
    private TextView createText, musicText, programText, videoText;

    /**
     * Style grid filled by loadStyles; it has no row-count setting and is never hidden by this
     * class.
     */
    private SVGridView recommendGrid;
    /**
     * Package-private; the nested MusicResultCallback sets its adapter directly.
     */
    SVGridView originalMusicGrid;
    private SVGridView musicSheetGrid;
    private SVGridView programGrid;
    private SVGridView videoGrid;
    /**
     * Package-private; the nested MusicUserCallback sets its adapter directly.
     */
    SVGridView musicUserGrid;

    // 各模块行数：-1 为未设置，0 为隐藏
    private int originalMusicRowNum = -1;
    /**
     * Each of these is written only by loadHomeModules, from a module of the matching type, and
     * read by the matching loader when it sizes its request. They are never reset, so a value
     * survives later refreshes whose module list omits that type. Nothing in this class sets a
     * hidden grid back to visible.
     */
    private int musicSheetRowNum = -1;
    private int programRowNum = -1;
    private int videoRowNum = -1;

    public MusicFragmnet getMusicFragment() {
        return musicFragment;
    }

    public void setMusicFragment(MusicFragmnet musicFragment) {
        this.musicFragment = musicFragment;
    }

    /**
     * Only installs the pull-to-refresh handler; the first data load starts from onAfterViews.
     */
    @Override
    public void initData() {
        setupRefresh();
    }

    /**
     * Every lookup depends on getView() being non-null; when it is null, all view fields stay
     * null, including the ones that setupRefresh and the loaders dereference.
     */
    @Override
    public void initViews() {

        if (getView() != null) {
            scrollView = (ScrollView) getView().findViewById(R.id.home_frame_scoll);
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.home_frame);
            banner = (FlyBanner) getView().findViewById(R.id.banner);
            recommendGrid = (SVGridView) getView().findViewById(R.id.recommendGv);
            originalMusicGrid = (SVGridView) getView().findViewById(R.id.originalMusicGv);
            programGrid = (SVGridView) getView().findViewById(R.id.gvProgram);
            musicSheetGrid = (SVGridView) getView().findViewById(R.id.gvMusicRecommend);
            videoGrid = (SVGridView) getView().findViewById(R.id.gvVideo);
            musicUserGrid = (SVGridView) getView().findViewById(R.id.gvStar);
            // Stops horizontal drags inside the scroll content from starting a pull refresh.
            refreshLayout.disableWhenHorizontalMove(true);
            createText = (TextView) getView().findViewById(R.id.tvCreateText);
            musicText = (TextView) getView().findViewById(R.id.tvMusicText);
            programText = (TextView) getView().findViewById(R.id.tvProgramText);
            videoText = (TextView) getView().findViewById(R.id.tvVideoText);
        }
    }

    /**
     * First load of the page, shown with the loading view; refreshes later pass false instead.
     */
    @Override
    public void onAfterViews() {
        refreshData(true);
    }

    @Override
    public void initListeners() {
        // The five header areas all route to this fragment's onClick, which tells them apart by
        // view id.
        if (getView() != null) {

            getView().findViewById(R.id.layout_tv_remend).setOnClickListener(this);
            getView().findViewById(R.id.layout_tv_origal).setOnClickListener(this);
            getView().findViewById(R.id.layout_tv_ytws).setOnClickListener(this);
            getView().findViewById(R.id.layout_tv_sp).setOnClickListener(this);
            getView().findViewById(R.id.layout_tv_musicer).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Lets BaseFragment handle the click first; the switch then handles only the five header
        // ids registered in initListeners, and any other id falls through with nothing more done
        // here.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_tv_remend: {
                // Moves the parent fragment's ViewPager to page index 1 without a smooth-scroll
                // animation instead of starting an activity.
                musicFragment.getViewPager().setCurrentItem(1, false);

            }
            break;
            case R.id.layout_tv_origal: {
                intent = new Intent(getActivity(), OriginalMusicListActivity.class);
                // Passes whatever the header currently shows, which is either the layout's text or
                // the module name set by loadHomeModules.
                intent.putExtra("title", createText.getText().toString());
                startActivity(intent);
            }
            break;
            case R.id.layout_tv_ytws: {
                intent = new Intent(getActivity(), RecommendProgramListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layout_tv_sp: {
                intent = new Intent(getActivity(), VideoListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layout_tv_musicer: {
                intent = new Intent(getActivity(), MusicerListActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 获取音乐风格列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadStyles(boolean isShowLoadingView) {

        // The user id is read from shared storage on every call, so a change of user is picked up
        // by the next refresh.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient req =
                new NetClient<List<StyleModel>>(ApiUrls.HOME_URL);
        // The anonymous TypeToken subclass keeps the full List<StyleModel> type for Gson, which a
        // class literal cannot express; NetClient itself is used as a raw type.
        req.sendReq("musicStyle", new TypeToken<List<StyleModel>>() {
                }.getType(),
                params,
                new NetCallBack<List<StyleModel>>() {
                    @Override
                    public void onSuccess(List<StyleModel> bean, String desc) {
                        // Every callback in this class calls statefulLayout.showContent() first, on success
                        // and failure alike, before touching its own section.
                        statefulLayout.showContent();

                        // A new adapter replaces the old one on each successful load, so a refresh
                        // redraws the grid with only the latest list.
                        recommendGrid.setAdapter(new CommonAdapter<StyleModel>(getActivity(), R.layout.item_recommend, bean) {
                            @Override
                            protected void convert(ViewHolder viewHolder, final StyleModel item, int position) {
                                TextView tvTitle = viewHolder.getView(R.id.tvTypeRecommend);
                                tvTitle.setText(StringUtil.getValue(item.getStyleName()));
                                // The style image is loaded into a custom target that wraps the
                                // title TextView, not into an ImageView, so the picture and the
                                // name share one view.
                                Glide.with(MusicApp.getInstance())//
                                        .load(StringUtil.getPicRealUrl(item.getImgUrl()))//
                                        .placeholder(R.color.gray_de)//
                                        .transform(new RoundTransformation(MusicApp.getInstance(), 5))//
                                        .into(new TextViewTarget(tvTitle));
                                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 跳转到分类列表
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                CatalogListActivity.class);
                                        Bundle data = new Bundle();
                                        // The whole StyleModel goes to CatalogListActivity as a
                                        // Parcelable under the key item, so StyleModel must stay
                                        // Parcelable.
                                        data.putParcelable("item", item);
                                        intent.putExtras(data);
                                        startActivity(intent);
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        // Shows the server message through StringUtil.getValue, so the toast text
                        // is taken from bodyBean.getMsg() rather than a fixed string; the grid
                        // keeps its previous adapter.
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }


    /**
     * 获取音乐列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadOriginalMusic(boolean isShowLoadingView) {
        // A row count of 0 means the module list hid this section; the grid is gone and no request
        // is sent.
        if (originalMusicRowNum == 0) {
            originalMusicGrid.setVisibility(View.GONE);
            return;
        }
        // Assumes three items per row: the default of -1 keeps 6, and a module rowNum of 3 gives
        // pageSize 3 * 3 = 9.
        int pageSize = 6; // 默认两行
        if (originalMusicRowNum != -1) { // 有设置
            pageSize = 3 * originalMusicRowNum;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // Only page 1 of the recommended items is fetched, so pageSize alone decides how many
        // items appear.
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", pageSize);
        NetClient req =
                new NetClient<MusicResultModel>(ApiUrls.HOME_URL);
        // The result type is not generic, so a class literal is enough here; the static
        // MusicResultCallback holds a reference to this fragment to reach its grid and loading
        // layout.
        req.sendReq("getOriginalMusic", MusicResultModel.class,
                params,
                new MusicResultCallback(this), statefulLayout, isShowLoadingView);
    }

    /**
     * 获取歌手列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadMusicUsers(boolean isShowLoadingView) {
        // The singer section has no module setting: it always asks for page 1 with 4 items and is
        // never hidden.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", 4);
        NetClient req =
                new NetClient<List<MusicUser>>(ApiUrls.HOME_URL);
        req.sendReq("getRecommendMusicUser", new TypeToken<List<MusicUser>>() {
                }.getType(),
                params,
                new MusicUserCallback(this), statefulLayout, isShowLoadingView);
    }

    /**
     * 获取节目列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadPrograms(boolean isShowLoadingView) {

        // Same hide rule as the other configurable sections: rowNum 0 hides the grid and skips the
        // request.
        if (programRowNum == 0) {
            programGrid.setVisibility(View.GONE);
            return;
        }
        // Assumes two items per row: the default of -1 keeps 4, and a rowNum of 3 gives pageSize 2
        // * 3 = 6.
        int pageSize = 4; // 默认两行
        if (programRowNum != -1) { // 有设置
            pageSize = 2 * programRowNum;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", pageSize);
        NetClient req =
                new NetClient<ProgramResultModel>(ApiUrls.HOME_URL);
        req.sendReq("getRecommendProgram", ProgramResultModel.class,
                params,
                new NetCallBack<ProgramResultModel>() {
                    @Override
                    public void onSuccess(ProgramResultModel bean, String desc) {
                        statefulLayout.showContent();
                        // The grid shows bean.getPgList(), the list inside the result wrapper,
                        // rather than the wrapper itself.
                        programGrid.setAdapter(new CommonAdapter<ProgramModel>(getActivity(), R.layout.item_sheet_music2, bean.getPgList()) {
                            @Override
                            protected void convert(ViewHolder viewHolder, final ProgramModel item, int position) {
                                viewHolder.setText(R.id.tvMusicName, StringUtil.getValue(item.getPgName()));
                                ImageView ivPic = viewHolder.getView(R.id.ivPic);
                                Glide.with(MusicApp.getInstance())//
                                        .load(StringUtil.getPicRealUrl(item.getImgUrl()))//
                                        .placeholder(R.color.gray_de)//
                                        .error(R.color.gray_e7)//
                                        .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation
                                                (MusicApp.getInstance()))//
                                        .into(ivPic);
                                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 跳转到电台信息
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                RadioInfoActivity.class);
                                        // The cover goes under the key imagUrl, not imgUrl as in
                                        // the video and music intents, so RadioInfoActivity must
                                        // read this exact key.
                                        intent.putExtra("pgId", item.getPgId());
                                        intent.putExtra("imagUrl", item.getImgUrl());
                                        startActivity(intent);

                                    }
                                });

                            }
                        });
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * 获取视频列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadVideos(boolean isShowLoadingView) {


        // rowNum 0 hides the video grid and returns before any request is built.
        if (videoRowNum == 0) {
            videoGrid.setVisibility(View.GONE);
            return;
        }
        // Two videos per row: the default of -1 keeps 4, and a rowNum of 1 gives pageSize 2.
        int pageSize = 4; // 默认两行
        if (videoRowNum != -1) { // 有设置
            pageSize = 2 * videoRowNum;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", pageSize);
        NetClient req =
                new NetClient<List<VideoModel>>(ApiUrls.HOME_URL);
        req.sendReq("getRecommendVideo", new TypeToken<List<VideoModel>>() {
                }.getType(),
                params,
                new NetCallBack<List<VideoModel>>() {
                    @Override
                    public void onSuccess(List<VideoModel> bean, String desc) {
                        statefulLayout.showContent();
                        // The response list is the adapter's data directly, so the order of the
                        // videos is the server's order.
                        videoGrid.setAdapter(new CommonAdapter<VideoModel>(getActivity(), R.layout.item_sheet_music2, bean) {
                            @Override
                            protected void convert(ViewHolder viewHolder, final VideoModel item, int position) {
                                viewHolder.setText(R.id.tvMusicName, StringUtil.getValue(item.getVideoName()));
                                ImageView ivPic = viewHolder.getView(R.id.ivPic);
                                Glide.with(MusicApp.getInstance())//
                                        .load(StringUtil.getPicRealUrl(item.getImgUrl()))//
                                        .placeholder(R.color.gray_de)//
                                        .error(R.color.gray_de)//
                                        .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation
                                        (MusicApp.getInstance()))//
                                        .into(ivPic);
                                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 跳转到视频信息
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                VideoInfoActivity.class);
                                        // The detail page gets the video id and the raw cover URL;
                                        // the cover is not passed through getPicRealUrl here.
                                        intent.putExtra("videoId", item.getVideoId());
                                        intent.putExtra("imgUrl", item.getImgUrl());
                                        startActivity(intent);

                                    }
                                });
                            }
                        });
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * 获取歌单列表
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void loadMusicSheets(boolean isShowLoadingView) {

        List<MusicSheet> sheets = new ArrayList<>();

        // rowNum 0 hides the sheet grid and skips the request, like the other configurable
        // sections.
        if (musicSheetRowNum == 0) {
            musicSheetGrid.setVisibility(View.GONE);
            return;
        }

        // Three sheets per row: the default of -1 keeps 6, and a rowNum of 2 also gives 3 * 2 = 6.
        int pageSize = 6; // 默认两行
        if (musicSheetRowNum != -1) { // 有设置
            pageSize = 3 * musicSheetRowNum;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("pageNum", 1);
        params.put("pageSize", pageSize);
        NetClient req =
                new NetClient<List<MusicSheet>>(ApiUrls.HOME_URL);
        req.sendReq("music/sheet/list", new TypeToken<List<MusicSheet>>() {
                }.getType(),
                params,
                new NetCallBack<List<MusicSheet>>() {
                    @Override
                    public void onSuccess(List<MusicSheet> bean, String desc) {
                        statefulLayout.showContent();
                        musicSheetGrid.setAdapter(new CommonAdapter<MusicSheet>(getActivity(), R.layout.item_sheet_music, bean) {
                            @Override
                            protected void convert(ViewHolder viewHolder, final MusicSheet item, int position) {
                                viewHolder.setText(R.id.tvMusicName, StringUtil.getValue(item.getMusicSheetName()));
                                ImageView ivPic = viewHolder.getView(R.id.ivPic);
                                // Decodes at a fixed 600x600 instead of the view size, keeps both
                                // the source and the transformed image in the disk cache, and
                                // turns off the fade-in so recycled cells swap images at once.
                                Glide.with(MusicApp.getInstance())//
                                        .load(StringUtil.getPicRealUrl(item.getMusicCover()))
                                        .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation
                                                (MusicApp.getInstance()))//
                                        .placeholder(R.color.gray_e7)//
                                        .error(R.color.gray_e7)//
                                        .override(600, 600)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)//
                                        .dontAnimate()
                                        .into(ivPic);
                                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 跳转到歌单列表
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                SongListActivity.class);
                                        intent.putExtra("musicSheetId", item.getMusicSheetId());
                                        intent.putExtra("musicSheetName", item.getMusicSheetName());
                                        intent.putExtra("musicCover", item.getMusicCover());
                                        // The sheet's music count is sent under the key musicNum,
                                        // a different name from the getter it comes from.
                                        intent.putExtra("musicNum", item.getMusicCount());
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * Banner images and click targets both come from this one response; a null list returns early
     * and leaves the banner as it was.
     */
    private void loadBanners(boolean isShowLoadingView) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient req =
                new NetClient<List<Banner>>(ApiUrls.HOME_URL);
        req.sendReq("banner/list", new TypeToken<List<Banner>>() {
                }.getType(),
                params,
                new NetCallBack<List<Banner>>() {
                    @Override
                    public void onSuccess(List<Banner> bean, String desc) {
                        statefulLayout.showContent();
                        if (bean == null) {
                            return;
                        }
                        // URLs are added in response order, so banner position i always maps back
                        // to bean.get(i) in the click handler.
                        final List<String> list = new ArrayList<>();

                        for (int i = 0; i < bean.size(); i++) {
                            list.add(StringUtil.getPicRealUrl(bean.get(i).getImgUrl()));
                        }
                        banner.setImagesUrl(list);
                        banner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                // The click index is the position in the URL list built above, so
                                // it indexes the same response list that the handler captured.
                                final Banner item = bean.get(i);

                                // Type 3 banners open an in-app page chosen by objType (1 to 6);
                                // any other type opens WebViewActivity with the whole Banner. A
                                // type 3 banner whose objType is outside 1 to 6 does nothing. For
                                // example, type 3 with objType 4 opens VideoInfoActivity with
                                // videoId set to objId.
                                if (3 == item.getType()) {
                                    if (1 == item.getObjType()) { // 歌单
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                SongListActivity.class);
                                        // The banner's content text stands in for the sheet name
                                        // and its image for the cover; unlike the sheet grid, no
                                        // musicNum extra is passed.
                                        intent.putExtra("musicSheetId", item.getObjId());
                                        intent.putExtra("musicSheetName", item.getContent());
                                        intent.putExtra("musicCover", item.getImgUrl());
                                        startActivity(intent);
                                    } else if (2 == item.getObjType()) { // 音乐
                                        // 跳转到音乐详情
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                MusicInfoActivity.class);
                                        intent.putExtra("musicId", item.getObjId());
                                        intent.putExtra("imgUrl", item.getImgUrl());
                                        startActivity(intent);
                                    } else if (3 == item.getObjType()) { // 节目(电台)
                                        // 跳转到电台信息
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                RadioInfoActivity.class);
                                        // Unlike the program grid, no cover URL is passed to the
                                        // radio page from a banner.
                                        intent.putExtra("pgId", item.getObjId());
                                        startActivity(intent);
                                    } else if (4 == item.getObjType()) { // 视频
                                        // 跳转到视频信息
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                VideoInfoActivity.class);
                                        intent.putExtra("videoId", item.getObjId());
                                        intent.putExtra("imgUrl", item.getImgUrl());
                                        startActivity(intent);
                                    } else if (5 == item.getObjType()) { // 歌手
                                        // 跳转到歌手信息
                                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(),
                                                MusicerInfoActivity.class);
                                        intent.putExtra("musicUserId", item.getObjId());
                                        intent.putExtra("musicUserName", item.getContent());
                                        startActivity(intent);
                                    } else if (6 == item.getObjType()) { // 话题
                                        // A topic banner needs one more request for its link
                                        // before anything opens; this ActivityBean carries the id
                                        // and name through to that callback.
                                        ActivityBean act = new ActivityBean();
                                        act.setActId(item.getObjId());
                                        act.setActName(item.getContent());
                                        loadTopicActivity(true, item.getObjId(), act);
                                    }

                                } else {
                                    Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(), WebViewActivity.class);
                                    Bundle data = new Bundle();
                                    // Banner is passed as a Parcelable under the key item, so it
                                    // must stay Parcelable for this path.
                                    data.putParcelable("item", item);
                                    intent.putExtras(data);
                                    startActivity(intent);
                                }
                            }
                        });
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * Fetches a topic's link from the activity endpoint, then opens ActivityListActivity with both
     * the topic bean and a URL built from that link.
     */
    private void loadTopicActivity(boolean isShowLoadingView, final String actId, final ActivityBean act) {
        Map<String, Object> params = new HashMap<>();
        params.put("actId", actId);
        NetClient req =
                new NetClient<Map<String, Object>>(ApiUrls.ACTIVITY_URL);
        req.sendReq("getTopicAct", new TypeToken<Map<String, Object>>() {
                }.getType(),
                params,
                new NetCallBack<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> bean, String desc) {
                        statefulLayout.showContent();

                        // The URL is linkUrl followed by ?activityId= and &userId=; if the map has
                        // no linkUrl entry, string concatenation turns the null into the text null
                        // at the start.
                        String actInfo = bean.get("linkUrl") + "?activityId=" + actId + "&userId=" + MusicApp.getSharedData()
                                .getString
                                        (AppConfig
                                                .KEY_USER_ID);

                        Intent intent = new Intent(MusicRecommendFragmnet.this.getActivity(), ActivityListActivity.class);
                        Bundle data = new Bundle();
                        data.putParcelable("item", act);
                        intent.putExtras(data);
                        // The built URL travels as a plain string extra next to the Parcelable
                        // topic bean under item.
                        intent.putExtra("url", actInfo);
                        startActivity(intent);
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * 刷新当前界面数据
     *
     * @param isShowLoadingView true 显示加载效果 false 则没有该效果
     */
    private void refreshData(boolean isShowLoadingView) {

        // 先拿主页模块，然后拿其它的数据
        loadHomeModules(isShowLoadingView);
    }

    /**
     * The flag is final because the anonymous callback passes it on to loadAll once the module
     * list has arrived.
     */
    private void loadHomeModules(final boolean isShowLoadingView) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        NetClient req =
                new NetClient<List<HomeModule>>(ApiUrls.ADVERTISE_URL);
        req.sendReq("app/moudle", new TypeToken<List<HomeModule>>() {
                }.getType(),
                params,
                new NetCallBack<List<HomeModule>>() {
                    @Override
                    public void onSuccess(List<HomeModule> bean, String desc) {
                        statefulLayout.showContent();
                        // A null module list still triggers loadAll, which then uses the row
                        // counts already stored: -1 on the first load, or earlier values on a
                        // refresh.
                        if (bean == null) {
                            loadAll(isShowLoadingView);
                            return;
                        }
                        // Module types 1 to 4 map to original music, sheets, programs and videos;
                        // other types are ignored, and if a type repeats, the last one in the list
                        // wins. For example, {type 3, rowNum 0} sets programRowNum to 0, so
                        // loadPrograms hides its grid.
                        for (HomeModule item : bean) {
                            if (item.getMoudleType() == 1) {
                                originalMusicRowNum = item.getRowNum();
                                // An empty module name keeps the header's current text instead of
                                // blanking it.
                                if (!TextUtils.isEmpty(item.getMoudleName())) {
                                    createText.setText(item.getMoudleName());
                                }
                            }
                            if (item.getMoudleType() == 2) {
                                musicSheetRowNum = item.getRowNum();
                                if (!TextUtils.isEmpty(item.getMoudleName())) {
                                    musicText.setText(item.getMoudleName());
                                }
                            }
                            if (item.getMoudleType() == 3) {
                                programRowNum = item.getRowNum();
                                if (!TextUtils.isEmpty(item.getMoudleName())) {
                                    programText.setText(item.getMoudleName());
                                }
                            }
                            if (item.getMoudleType() == 4) {
                                videoRowNum = item.getRowNum();
                                if (!TextUtils.isEmpty(item.getMoudleName())) {
                                    videoText.setText(item.getMoudleName());
                                }
                            }
                        }
                        // Runs only after every module is parsed, so each loader reads its updated
                        // row count.
                        loadAll(isShowLoadingView);
                    }


                    @Override
                    public void onFailure(BaseResBody bodyBean) {
                        statefulLayout.showContent();
                        // A failed module request still loads every section, with the row counts
                        // already stored, before the error toast is shown.
                        loadAll(isShowLoadingView);
                        ToastUtils.show(StringUtil.getValue(bodyBean.getMsg()));
                    }
                }, statefulLayout, isShowLoadingView);
    }

    /**
     * Starts seven requests one after another without waiting for any of them, so their responses
     * can arrive in any order. The one shared effect is that each callback calls
     * statefulLayout.showContent.
     */
    private void loadAll(boolean isShowLoadingView) {
        loadBanners(isShowLoadingView);
        loadStyles(isShowLoadingView);
        loadOriginalMusic(isShowLoadingView);
        loadMusicSheets(isShowLoadingView);
        loadPrograms(isShowLoadingView);
        loadVideos(isShowLoadingView);
        loadMusicUsers(isShowLoadingView);
    }

    /**
     * 设置刷新逻辑
     */
    private void setupRefresh() {
        // refreshLayout is assigned only in initViews, so this needs initViews to have found it
        // first.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the ScrollView instead of the content argument, so a pull starts a
                // refresh only when the ScrollView is scrolled to its top; before initViews it is
                // refused.
                if (scrollView != null)
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads without the loading view, since the pull header already shows progress.
                refreshData(false);
                // The indicator closes after a fixed 1500 ms, whether or not the requests have
                // finished, and a slower response still updates its section later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        completeRefresh();
                    }
                }, 1500);// 1.5秒后结束刷新
            }
        });
    }

    /**
     * Null-checked because the delayed Runnable can fire when refreshLayout was never set.
     */
    private void completeRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * The layout whose ids initViews and initListeners look up; each id used there must exist in
     * it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_recommend;
    }

    /**
     * Static nested form of a request callback; it reaches the fragment's package-private grid and
     * inherited statefulLayout through the stored fragment reference.
     */
    static class MusicResultCallback implements NetCallBack<MusicResultModel>
    {
        final MusicRecommendFragmnet fragment;

        public MusicResultCallback(MusicRecommendFragmnet fragment)
        {
            this.fragment = fragment;
        }

        public void onFailure(BaseResBody basebody)
        {
            fragment.statefulLayout.showContent();
            ToastUtils.show(StringUtil.getValue(basebody.getMsg()));
        }

        public void onSuccess(MusicResultModel musicresultmodel, String desc)
        {
            fragment.statefulLayout.showContent();
            // The grid gets the music list from inside the result wrapper, with the fragment's
            // activity as the adapter's context.
            fragment.originalMusicGrid.setAdapter(new MusicAdapter(this, fragment.getActivity(), R.layout.item_sheet_music, musicresultmodel.getMusicList()));
        }
    }

    /**
     * Binds one original-music item per cell, with the same image settings as the sheet grid.
     */
    static class MusicAdapter extends CommonAdapter<MusicModel>
    {
        final MusicResultCallback callback;

        /**
         * Takes a raw List, so the element type is not checked here; the callback reference is
         * kept next to the data.
         */
        public MusicAdapter(MusicResultCallback callback, Context context, int layoutId, List list)
        {
            super(context, layoutId, list);
            this.callback = callback;
        }

        protected void convert(ViewHolder viewholder, final MusicModel item, int position)
        {
            viewholder.setText(R.id.tvMusicName, StringUtil.getValue(item.getMusicName()));
            ImageView ivPic = viewholder.getView(R.id.ivPic);
            Glide.with(MusicApp.getInstance())//
                    .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                    .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation
                            (MusicApp.getInstance()))//
                    .placeholder(R.color.gray_e7)//
                    .error(R.color.gray_e7)//
                    .override(600, 600)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)//
                    .dontAnimate()
                    .into(ivPic);
            // A new listener is made on every bind so that a recycled cell opens the item it
            // currently shows.
            viewholder.getConvertView().setOnClickListener(new MusicItemClickListener(this, item));
        }
    }

    /**
     * Opens the music detail page for one original music item, passing its id and cover URL. Unlike
     * the singer listener, it starts the activity from the adapter's mContext rather than from the
     * fragment.
     */
    static class MusicItemClickListener implements View.OnClickListener
    {
        final MusicAdapter adapter;
        final MusicModel music;

        MusicItemClickListener(MusicAdapter adapter, MusicModel music)
        {
            this.adapter = adapter;
            this.music = music;
        }

        public void onClick(View view)
        {
            // 跳转到音乐详情
            Intent intent = new Intent(adapter.mContext, MusicInfoActivity.class);
            // Passes the raw cover URL under imgUrl, the same key as the banner's music branch.
            intent.putExtra("musicId", music.getMusicId());
            intent.putExtra("imgUrl", music.getImgUrl());
            // mContext is the context given to the adapter's constructor, which
            // MusicResultCallback sets to the fragment's activity.
            adapter.mContext.startActivity(intent);
        }
    }

    /**
     * Static callback for the singer request, following the same pattern as MusicResultCallback.
     */
    static class MusicUserCallback implements NetCallBack<List<MusicUser>>
    {
        final MusicRecommendFragmnet fragment;

        public MusicUserCallback(MusicRecommendFragmnet fragment)
        {
            this.fragment = fragment;
        }

        public void onFailure(BaseResBody basebody)
        {
            fragment.statefulLayout.showContent();
            ToastUtils.show(StringUtil.getValue(basebody.getMsg()));
        }

        public void onSuccess(List<MusicUser> list, String desc)
        {
            fragment.statefulLayout.showContent();
            // Each success replaces the singer adapter with one built on the new list.
            fragment.musicUserGrid.setAdapter(new MusicUserAdapter(this, fragment.getActivity(), R.layout.item_sheet_musicer, list));
        }
    }

    /**
     * Binds one singer per cell: a head image and a name.
     */
    static class MusicUserAdapter extends CommonAdapter<MusicUser>
    {
        final MusicUserCallback callback;

        public MusicUserAdapter(MusicUserCallback callback, Context context, int layoutId, List list)
        {
            super(context, layoutId, list);
            this.callback = callback;
        }

        protected void convert(ViewHolder viewholder, final MusicUser item, int position)
        {
            CircleImageView civUserHeader = viewholder.getView(R.id.ivUserHead);
            viewholder.setText(R.id.tv_musicer_name, StringUtil.getValue(item.getMusicUserName()));
            // Unlike the other grids, no transformation, error image or size override is set; the
            // image goes straight into the CircleImageView.
            Glide.with(MusicApp.getInstance())//
                    .load(StringUtil.getPicRealUrl(item.getImgUrl()))
                    .placeholder(R.color.gray_e7)//
                    .into(civUserHeader);
            // As with music items, a fresh listener per bind keeps a recycled cell tied to its
            // current singer.
            viewholder.getConvertView().setOnClickListener(new MusicUserClickListener(this, item));
        }
    }

    /**
     * Opens the singer page for one row's singer, passing id and name. The Intent's context is the
     * adapter's mContext field, while the start goes through the owning fragment.
     */
    static class MusicUserClickListener implements View.OnClickListener
    {
        final MusicUserAdapter adapter;
        final MusicUser user;

        MusicUserClickListener(MusicUserAdapter adapter, MusicUser user)
        {
            this.adapter = adapter;
            this.user = user;
        }

        public void onClick(View view)
        {
            // 跳转到歌手信息
            Intent intent = new Intent(adapter.mContext, MusicerInfoActivity.class);
            intent.putExtra("musicUserId", user.getMusicUserId());
            intent.putExtra("musicUserName", user.getMusicUserName());
            // Walks adapter, then callback, then fragment to start the activity; this is the path
            // that uses the callback reference each adapter keeps.
            adapter.callback.fragment.startActivity(intent);
        }
    }
}
