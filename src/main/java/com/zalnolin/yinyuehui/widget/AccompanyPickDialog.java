/*
 * Bottom-sheet dialog that lists accompaniment tracks for recording and hands the chosen one to
 * the hosting recorder activity. The constructor sizes the window, binds views, wires
 * pull-to-refresh and load-more, attaches the adapter and requests page 1. Each response rebuilds
 * or extends the shared accompanies list and then refreshes the adapter. Items passed in as
 * selected are pinned at the top as already having local material (type 1), while server items are
 * type 2 and start a download when tapped. The search and my-uploads buttons close the dialog and
 * open other activities with request codes 666 and 667.
 */
package com.zalnolin.yinyuehui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.gturedi.views.StatefulLayout;
import com.zalnolin.yinyuehui.activity.AudioRecorderActivity;
import com.zalnolin.yinyuehui.activity.AudioRecorderNewActivity;
import com.zalnolin.yinyuehui.activity.MyUploadActivity;
import com.zalnolin.yinyuehui.activity.RecordMusicActivity;
import com.zalnolin.yinyuehui.activity.SearchActivity;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.util.FileDownLoadUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.wanlian.yinyuehui.R;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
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

//
// 录音时挑选伴奏的底部对话框
//
public class AccompanyPickDialog extends Dialog{

    private Context context;
    private View dialogView;
    /**
     * Host activity. Its stateful layout shows the loading and content states for the list
     * requests, and it receives the chosen item and the 666/667 activity results.
     */
    private BaseActivity activity;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private StatefulLayout statefulLayout;

    private CommonAdapter<AccompanyModel> adapter;
    /**
     * Backing list shared by reference with the adapter, so it is only cleared and appended in
     * place, never reassigned.
     */
    private List<AccompanyModel> accompanies = new ArrayList<>();
    /**
     * Tracks that already have local material; on page 1 they are marked type 1 and placed first.
     * The constructor may store null here, and every use checks for it.
     */
    private List<AccompanyModel> selected = new ArrayList<>();
    /**
     * 1-based page index sent as pageNum; pull-to-refresh resets it to 1 and load-more increments
     * it before each request.
     */
    private int pageNum = 1;

    public AccompanyPickDialog(BaseActivity activity, List<AccompanyModel> selected,
                               StatefulLayout statefulLayout){
        super(activity, R.style.PinDialog);

        this.activity = activity;
        this.selected = selected;
        this.statefulLayout = statefulLayout;

        // Anchors the window to the bottom at full width and content height, with the decor
        // padding removed so the sheet reaches the screen edges.
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.ShareDialogAnimation);
        win.getDecorView().setPadding(0,0, 0 ,0);

        WindowManager.LayoutParams attri = win.getAttributes();

        attri.width = WindowManager.LayoutParams.MATCH_PARENT;
        attri.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(attri);

        //获取dialogView
        dialogView = win.getLayoutInflater().inflate(R.layout.song_dialog_record,null);
        // Views are bound first because the listener and adapter setup dereference refreshLayout,
        // loadMoreContainer and listView; the first page is then requested with the loading state
        // shown.
        bindViews(dialogView);
        setupListeners();
        setupAdapter();
        loadAccompaniments(true);
        win.setContentView(dialogView);
    }

    /** The legacy recorder only keeps the pick; RecordMusicActivity loads it. */
    private void loadAccompany(AccompanyModel item) {
        // Any host that is not one of the two recorder activities is cast to RecordMusicActivity,
        // so the dialog must be opened from one of these three or the cast throws
        // ClassCastException.
        if (activity instanceof AudioRecorderActivity) ((AudioRecorderActivity) activity).setAccompany(item);
        else if (activity instanceof AudioRecorderNewActivity) ((AudioRecorderNewActivity) activity).setAccompany(item);
        else ((RecordMusicActivity) activity).loadAccompany(item);
    }

    private void bindViews(View dialog){
        refreshLayout = (PtrClassicFrameLayout) dialog.findViewById(R.id.ptr_catalog);
        loadMoreContainer = (LoadMoreListViewContainer) dialog.findViewById(R.id.loadmore_catalog);
        listView = (ListView) dialog.findViewById(R.id.lv_catalog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_pay_tips);
        tv.setText("请选择伴奏");
        tv.setTextColor(MusicApp.getInstance().getResources().getColor(R.color.black));

        // Closes the picker and opens search in record mode; any result arrives in the host
        // activity's onActivityResult under request code 666.
        dialog.findViewById(R.id.img_search_song).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent (activity, SearchActivity.class);
                intent.putExtra("isRecord",true);
                activity.startActivityForResult(intent,666);
            }
        });


        // Same hand-over as search, but to the user's uploads under request code 667.
        dialog.findViewById(R.id.img_my_product).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               dismiss();
               Intent intent = new Intent(activity,MyUploadActivity.class);
               intent.putExtra("isRecord",true);
               activity.startActivityForResult(intent,667);
            }
        });




    }

    /**
     * Posts list/music/add. Success and failure both call showContent() and dismiss, and failure also shows
     * the server message.
     */
    private void addMusicToSheet(final StatefulLayout statefulLayout, boolean isNeedLoading,
    String accId,String sheetId){

        // The userId is read from the app's shared data and both ids are sent as given; the
        // response is typed Void because only success or failure is used.
        Map<String,Object> parms = new HashMap<>();
        parms.put("userId",MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        parms.put("musicId",accId);
        parms.put("musicSheetId",sheetId);

        NetClient<Void> netClient = new NetClient<>(ApiUrls.USER_URL);
        netClient.sendReq("list/music/add", new TypeToken<Void>(){}.getType(), parms,
                new NetCallBack<Void>() {
            @Override
            public void onSuccess(Void data, String msg){
                statefulLayout.showContent();
                dismiss();
            }

            @Override
            public void onFailure(BaseResBody baseResBody){
                statefulLayout.showContent();
                dismiss();
                ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
            }
            },statefulLayout, isNeedLoading);

    }


    /**
     * 获取伴奏列表
     */
    private void loadAccompaniments(boolean isNeedLoading) {
        // Paging parameters are the page index plus AppConfig.MAX_LIMIT as page size, which the
        // success path also compares against to decide whether more pages exist.
        Map<String, Object> parms = new HashMap<>();
        parms.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        parms.put("pageNum", pageNum);
        parms.put("pageSize", AppConfig.MAX_LIMIT);
        NetClient<List<AccompanyModel>> netClient = new NetClient<>(ApiUrls.OTHER_URL);
        netClient.sendReq("acc/list", new TypeToken<List<AccompanyModel>>() {
        }.getType(), parms, new NetCallBack<List<AccompanyModel>>() {
            @Override
            public void onSuccess(List<AccompanyModel> data, String msg) {
                activity.getStatefulLayout().showContent();
                // A first page, from the initial load or a pull-to-refresh, replaces the list: the
                // selected items are relabelled type 1 and go first, before any server item.
                if (1 == pageNum) {
                    accompanies.clear();
                    if (selected != null) {
                        for (AccompanyModel model: selected) {
                            model.setType(1);   // type = 1 : 有素材
                        }
                        accompanies.addAll(selected);
                    }
                }
                if (data != null) {
                    List<AccompanyModel> readyFileModels = new ArrayList<>();
                    // Ids of the selected items, used to drop server rows that would duplicate
                    // them.
                    List<String> selectedIds = new ArrayList<>();   // selected 中的id
                    if (selected != null) {
                        selectedIds.clear();
                        for (AccompanyModel model: selected) {
                            selectedIds.add(model.getAccId());
                        }
                    }
                    // For example, selected A,B and a server page A,C,D yield the list A,B,C,D,
                    // with A taken from selected rather than from the server.
                    for (AccompanyModel model : data) {
                        model.setType(2);   // type = 2 : 无素材
                        if (selected != null) {
                            if(!selectedIds.contains(model.getAccId()))
                                accompanies.add(model);
                        } else {
                            accompanies.add(model);
                        }
                    }

                    // The first flag reports an empty list; the second says more pages may exist,
                    // true only when the page came back full at MAX_LIMIT rows, so any shorter
                    // page ends paging.
                    loadMoreContainer.loadMoreFinish(accompanies.size() == 0 ,
                            data.size() == AppConfig.MAX_LIMIT);
                } else {
                    // A null payload ends paging.
                    loadMoreContainer.loadMoreFinish(accompanies.size() == 0 ,
                            false);
                }
                refreshList(refreshLayout);
            }

            @Override
            public void onFailure(BaseResBody baseResBody) {
                // Failure still refreshes so the pull-to-refresh indicator is released, leaving
                // the current rows as they were.
                activity.getStatefulLayout().showContent();
                refreshList(refreshLayout);
                ToastUtils.show(StringUtil.getValue(baseResBody.getMsg()));
            }
        }, activity.getStatefulLayout(), isNeedLoading);
    }

    /**
     * 刷新列表
     */
    private void refreshList(PtrClassicFrameLayout frameLayout) {
        // Both null checks allow the call before the adapter exists or without a refresh layout;
        // refreshComplete ends the pull-down animation.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (frameLayout != null) {
            frameLayout.refreshComplete();
        }
    }


    /**
     * 设置适配器
     */

    private void setupAdapter(){
        // Renders the shared accompanies list with item_my_song2, showing only the name in black;
        // the row click handler is set on every bind so it captures that row's item.
        adapter = new CommonAdapter<AccompanyModel>(activity,R.layout.item_my_song2,accompanies){
            @Override
            protected void convert(ViewHolder holder, final AccompanyModel item, int position){
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setTextColor(MusicApp.getInstance().getResources().getColor(R.color.black));
                tv_name.setText(StringUtil.getValue(item.getAccName()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        // Type 1 already has local material and is handed over directly; type 2
                        // first shows the download loading state on the host and starts
                        // FileDownLoadUtil.downloadBz with the track's path, name, id and type,
                        // then hands it over. Other types do nothing.
                        if(1 == item.getType()){
                            loadAccompany(item);
                            dismiss();
                        }else if(2 == item.getType()){
                            activity.getStatefulLayout().showLoading("下载中...");
                            FileDownLoadUtil.downloadBz(item.getAccPath(),item.getAccName(), item,
                                    item.getAccId() ,item.getType());
                            loadAccompany(item);
                            dismiss();
                        }
                    }
            });
        }
    };
        listView.setAdapter(adapter);
    }


    /**
     * 设置监听
     *
     */
    private void setupListeners(){

        refreshLayout.setPtrHandler(new PtrDefaultHandler(){
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header){
                // Pull-down starts only when the library check on listView allows it, so scrolling
                // up in the list is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame){
                // Refresh restarts at page 1 without the full loading state, so the success path
                // rebuilds the list from scratch.
                pageNum = 1;
                loadAccompaniments(false);
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler(){
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer){
                // The page advances before the request so the response is appended after the
                // existing rows.
                pageNum++;
                loadAccompaniments(false);
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }


}
