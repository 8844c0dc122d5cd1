/*
 * Shows recommended music sheets in a grid, with a category grid in a block that the user opens
 * and closes to filter them. Two requests run side by side, one for the sheets and one for the
 * category list. The sheet request is filtered by classificId and paged by pageNum and pageSize.
 * Both run on first display and again on each pull refresh. Picking a category stores its id in
 * classificId, resets pageNum to 1 and reloads the sheets, and the same field marks the chosen
 * category cell as selected. initViews must run before initData and initListeners, because those
 * read refreshLayout and the two choose buttons that it looks up.
 */
package com.zalnolin.yinyuehui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.activity.SongListActivity;
import com.zalnolin.yinyuehui.base.BaseFragment;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.MusicSheet;
import com.zalnolin.yinyuehui.model.MusicSheetClassificModel;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.RoundTransformation;
import com.zalnolin.yinyuehui.widget.SVGridView;
import com.wanlian.yinyuehui.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌单fragment
 */
public class MusicSongFragmnet extends BaseFragment implements View.OnClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private ScrollView contentScrollView;
    private SVGridView musicListGrid;
    private GridView musicTypeGrid;
    private View chooseButton;
    private View chooseOpenButton;
    private View typeBlock;
    private View contentInfoLayout;
    private TextView typeNameText;
    /**
     * Page sent with each sheet request; at 1 the reply replaces musicSheets instead of being
     * added to it.
     */
    private int pageNum = 1;
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * Id of the chosen category, sent as the classificId filter. It starts empty, which matches
     * the id given to the all-categories entry, so that entry shows as selected until another one
     * is picked.
     */
    private String classificId = "";
    /**
     * Sheets shown in the grid, built up across replies and cleared when pageNum is 1.
     */
    private List<MusicSheet> musicSheets = new ArrayList<>();


    /**
     * 获取歌单
     *
     * @param showDialog
     */
    private void loadMusicSheets(boolean showDialog) {
        // Sends the current classificId, pageNum and pageSize, so callers set those fields before
        // calling.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("isRecommend", 1);
        params.put("classificId", classificId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        NetClient<List<MusicSheet>> client = new NetClient<>(ApiUrls.HOME_URL);
        client.sendReq("music/sheet/list", new TypeToken<List<MusicSheet>>() {
        }.getType(), params, new NetCallBack<List<MusicSheet>>() {
            @Override
            public void onSuccess(List<MusicSheet> value, String msg) {
                statefulLayout.showContent();
                stopRefresh();
                // Clearing before adding makes a page-1 reply replace the list; a null reply then
                // leaves the grid empty instead of keeping the old sheets.
                if (pageNum == 1) {
                    musicSheets.clear();
                }

                if (value != null) {
                    musicSheets.addAll(value);
                }

                // Every success sets a new adapter over musicSheets, which rebinds the grid from
                // scratch.
                musicListGrid.setAdapter(new CommonAdapter<MusicSheet>(getActivity(), R.layout.item_view_order_gv, musicSheets) {
                    @Override
                    protected void convert(ViewHolder holder, final MusicSheet item, int position) {
                        holder.setText(R.id.tvOrderName, StringUtil.getValue(item.getMusicSheetName()));
                        holder.setText(R.id.tvMusicNum, StringUtil.getValue(item.getMusicCount()) + "首");
                        ImageView iv = holder.getView(R.id.ivPic);
                        // Covers are center-cropped and then rounded, with a gray placeholder
                        // while loading and on error, decoded at 1000 by 1000, and stored in the
                        // disk cache as both the source and the transformed image; dontAnimate
                        // shows them without a fade.
                        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getMusicCover()))
                                .transform(new CenterCrop(MusicApp.getInstance()), new RoundTransformation(MusicApp.getInstance()))
                                .placeholder(R.color.gray_e7)
                                .error(R.color.gray_e7)
                                .override(1000, 1000)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .into(iv);

                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), SongListActivity.class);
                                // The tapped sheet's id, name, cover and song count are passed as
                                // extras to SongListActivity.
                                intent.putExtra("musicSheetId", item.getMusicSheetId());
                                intent.putExtra("musicSheetName", item.getMusicSheetName());
                                intent.putExtra("musicCover", item.getMusicCover());
                                intent.putExtra("musicNum", item.getMusicCount());
                                startActivity(intent);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(BaseResBody error) {
                statefulLayout.showContent();
                stopRefresh();
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, showDialog);
    }

    /**
     * 获取歌单分类
     *
     * @param showDialog
     */
    private void loadClassifics(final boolean showDialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));

        // Only the user id is sent; the category list is neither paged nor filtered.
        NetClient<ArrayList<MusicSheetClassificModel>> client = new NetClient(ApiUrls.HOME_URL);
        client.sendReq("music/sheet/classific/list", new TypeToken<ArrayList<MusicSheetClassificModel>>() {
        }.getType(), params, new NetCallBack<ArrayList<MusicSheetClassificModel>>() {
            @Override
            public void onSuccess(ArrayList<MusicSheetClassificModel> value, String msg) {
                statefulLayout.showContent();
                stopRefresh();

                // A synthetic first entry with an empty id stands for all categories. It is
                // inserted into the reply list itself, and choosing it sends an empty classificId.
                // A reply without data shows that entry alone.
                if (value == null) {
                    value = new ArrayList<>();
                }
                MusicSheetClassificModel allClassific = new MusicSheetClassificModel();
                allClassific.setClassificId("");
                allClassific.setClassificName("全部分类");
                value.add(0, allClassific);
                musicTypeGrid.setAdapter(new CommonAdapter<MusicSheetClassificModel>(getActivity(), R.layout.item_music_sheet_classific, value) {
                    @Override
                    protected void convert(ViewHolder holder, final MusicSheetClassificModel item, int position) {
                        holder.setText(R.id.tvTypeRecommend, StringUtil.getValue(item.getClassificName()));
                        // A cell is selected when its id equals classificId. The else branch
                        // clears the flag on a reused cell that was selected for an earlier item.
                        if (classificId.equals(item.getClassificId())) {
                            holder.getView(R.id.tvTypeRecommend).setSelected(true);
                        } else {
                            holder.getView(R.id.tvTypeRecommend).setSelected(false);
                        }

                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Order matters here. classificId is updated before the reload
                                // reads it and before notifyDataSetChanged redraws the cells, so
                                // the highlight moves to the tapped category, while pageNum 1
                                // makes the reply replace the current sheets.
                                typeNameText.setText(StringUtil.getValue(item.getClassificName()));
                                classificId = StringUtil.getValue(item.getClassificId());
                                typeBlock.setVisibility(View.GONE);
                                pageNum = 1;
                                loadMusicSheets(true);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(BaseResBody error) {
                statefulLayout.showContent();
                stopRefresh();
                ToastUtils.show(StringUtil.getValue(error.getMsg()));
            }
        }, statefulLayout, showDialog);
    }

    /**
     * Guards against refreshLayout not having been assigned by initViews.
     */
    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    private void setRefreshHandler() {
        // A pull reloads both sheets and categories without a dialog. Each reply calls
        // stopRefresh, so the header closes as soon as the first of the two requests finishes.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the scroll view is at its top; if no scroll view
                // was found, pulling never refreshes.
                if (contentScrollView != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentScrollView, header);
                } else {
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMusicSheets(false);
                loadClassifics(false);
            }
        });
    }

    /**
     * Gives keyboard focus to the et_test field. It makes the field focusable first, because
     * requestFocus has no effect on a view that cannot take focus. Before the fragment's view
     * exists it does nothing.
     */
    public void requestSearchFocus() {
        if (getView() == null) {
            return;
        }

        EditText et = (EditText) getView().findViewById(R.id.et_test);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_music_song;
    }

    @Override
    public void initData() {
        // Reads refreshLayout, so it depends on initViews having run first.
        setRefreshHandler();
    }

    @Override
    public void initViews() {
        if (getView() != null) {
            contentScrollView = (ScrollView) getView().findViewById(R.id.home_frame_content);
            refreshLayout = (PtrClassicFrameLayout) getView().findViewById(R.id.home_frame2);
            musicListGrid = (SVGridView) getView().findViewById(R.id.musicListGv);
            musicTypeGrid = (GridView) getView().findViewById(R.id.musicTypeGv);
            chooseButton = getView().findViewById(R.id.ivChoose);
            chooseOpenButton = getView().findViewById(R.id.ivChooseOpen);
            typeBlock = getView().findViewById(R.id.rlTypeBlock);
            typeNameText = (TextView) getView().findViewById(R.id.tvTypeName);
            contentInfoLayout = getView().findViewById(R.id.layout_content_info);
            // The info layout is shown, and the category block stays hidden until ivChoose is
            // tapped.
            contentInfoLayout.setVisibility(View.VISIBLE);
            typeBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAfterViews() {
        // The first load shows a dialog and fetches sheets and categories in parallel; neither
        // request waits for the other.
        loadMusicSheets(true);
        loadClassifics(true);
    }

    @Override
    public void initListeners() {
        chooseButton.setOnClickListener(this);
        chooseOpenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ivChoose opens the category block and ivChooseOpen closes it; tapping a category also
        // closes it.
        switch (view.getId()) {
            case R.id.ivChoose:
                typeBlock.setVisibility(View.VISIBLE);
                break;
            case R.id.ivChooseOpen:
                typeBlock.setVisibility(View.GONE);
                break;
        }
    }
}
