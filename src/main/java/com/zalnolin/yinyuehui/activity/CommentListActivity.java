/*
 * Shows one feed post with its comments below it, and lets the user like it, unlike it or add a
 * comment. The post arrives in the Intent and fills the header views. Comments are fetched page by
 * page into a shared list that the adapter draws: pull-to-refresh resets to page 1, and reaching
 * the end of the list requests the next page. Sending a comment posts it, shows the count the
 * server returns, clears the input and reloads page 1. pageNum is the one piece of state that
 * refresh, load-more, send and both network callbacks read and change.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.CommentListAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.model.BaseResBody;
import com.zalnolin.yinyuehui.model.Comment;
import com.zalnolin.yinyuehui.model.Dynamicinfo;
import com.zalnolin.yinyuehui.util.InterfaceUtil;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.zalnolin.yinyuehui.util.ToastUtils;
import com.zalnolin.yinyuehui.util.netreq.NetCallBack;
import com.zalnolin.yinyuehui.util.netreq.NetClient;
import com.zalnolin.yinyuehui.widget.MusicNineGridLayout;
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

public class CommentListActivity extends BaseActivity{

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private TextView emptyView;
    private CommentListAdapter adapter;

    /**
     * Page size of every request. A page that holds exactly this many items is taken to mean that
     * more may follow.
     */
    private int pageSize = AppConfig.MAX_LIMIT;
    /**
     * Page being requested or last loaded, counting from 1. Page 1 replaces the list and higher
     * pages append to it.
     */
    private int pageNum = 1;
    /**
     * Backing list handed to CommentListAdapter. The callbacks edit it in place and then notify
     * the adapter.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    private EditText commentInput;
    private TextView sendButton;

    private Dynamicinfo dynamicInfo;

    /**
     * Posts one comment as the user whose id is kept in shared data, for the post dyId.
     */
    private void sendComment(String dyId,String content){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("dyId", dyId);
        params.put("content", content);

        new NetClient<Integer>(ApiUrls.FIND_URL).sendReq("dynamic/comment/add", Integer.class,
                params, new NetCallBack<Integer>(){
                    @Override
                    public void onSuccess(Integer data, String msg) {
                        statefulLayout.showContent();
                        TextView tv = (TextView)findViewById(R.id.tv_talk_num);
                        tv.setText(StringUtil.getValue(data));

                        commentInput.setText("");

                        // Reloads from the first page, so the new comment appears and pages loaded
                        // earlier are dropped.
                        pageNum = 1;
                        loadComments(false);
                    }

                    @Override
                    public void onFailure(BaseResBody errBody) {
                        statefulLayout.showContent();
                        ToastUtils.show(StringUtil.getValue(errBody.getMsg()));
                    }
                }, statefulLayout,true);
    }

    private void loadComments(boolean isFirstLoad){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("dyId", dynamicInfo.getDyId());
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        new NetClient<List<Comment>>(ApiUrls.FIND_URL).sendReq("circle/dynamic/comment/list",
                new TypeToken<List<Comment>>(){}.getType(), params,
                new NetCallBack<List<Comment>>(){

                    @Override
                    public void onSuccess(List<Comment>data, String msg) {
                        statefulLayout.showContent();
                        // Page 1 replaces the list, whether it came from the first load, a refresh
                        // or a sent comment. Later pages append.
                        if(1==pageNum){
                            comments.clear();
                        }

                        if(data!=null){
                            comments.addAll(data);
                            // The first argument flags an empty list. The second tells the
                            // container whether another page may exist. With a page size of 20, a
                            // page of 20 keeps load-more on, while a page of 7 marks the end.
                            loadMoreContainer.loadMoreFinish(comments.size() == 0, data.size() == pageSize);
                        }else {
                            // A null body counts as an empty page, so no further pages are
                            // offered.
                            loadMoreContainer.loadMoreFinish(comments.size() == 0, false);
                        }
                        adapter.notifyDataSetChanged();
                        completeRefresh(refreshLayout);
                    }

                    @Override
                    public void onFailure(BaseResBody errBody) {
                        statefulLayout.showContent();
                        completeRefresh(refreshLayout);
                        // A failed later page undoes the increment made in onLoadMore and keeps
                        // load-more enabled. For example, if page 3 fails, pageNum goes back to 2
                        // and the next load-more asks for page 3 again. A failed page 1 leaves the
                        // current list as it is.
                        if (pageNum > 1) {
                            pageNum--;
                            loadMoreContainer.loadMoreFinish(comments.isEmpty(), true);
                        }
                        ToastUtils.show(StringUtil.getValue(errBody.getMsg()));
                    }
                }, statefulLayout,isFirstLoad);
    }

    /**
     * The null check lets the callbacks call this without knowing whether the layout was found.
     */
    private void completeRefresh(PtrClassicFrameLayout refreshLayout){
        if(refreshLayout!=null){
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Fills the post header from item. A null item returns at once and leaves these views as they
     * were laid out.
     */
    private void bindDynamicInfo(Dynamicinfo item){
        if(item==null){
            return;
        }
        ImageView img = (ImageView) findViewById(R.id.img_user_icon);
        Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(item.getHeadImg())).into(img);

        TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_name.setText(StringUtil.getValue(item.getUserName()));

        TextView tv_quanzi_time = (TextView) findViewById(R.id.tv_quanzi_time);
        tv_quanzi_time.setText(StringUtil.getValue(item.getPushTime()));

        TextView tv_talk_num = (TextView) findViewById(R.id.tv_talk_num);
        //评论数
        tv_talk_num.setText(StringUtil.getValue(item.getCommentNum()));

        TextView tv_hand_num = (TextView) findViewById(R.id.tv_hand_num);
        tv_hand_num.setText(StringUtil.getValue(item.getClickAgreeNum()));

        TextView tv_quanzi_title = (TextView) findViewById(R.id.tv_quanzi_title);
        tv_quanzi_title.setText(StringUtil.getValue(item.getDyContent()));

        MusicNineGridLayout layout_nine_grid = (MusicNineGridLayout)findViewById(R.id.layout_nine_grid);
        layout_nine_grid.setWrapRows(false);
        layout_nine_grid.setSpacing(5);
        layout_nine_grid.setImageUrls(item.getImgList());

        //点赞状态 0.未点赞 1.已点赞
        if(1==item.getIsAgree()){
            // The tag holds 1 when the post is liked and 0 otherwise. onClick reads it to choose
            // between unliking and liking.
            tv_hand_num.setTag(1);
            InterfaceUtil.setIcon(tv_hand_num, R.mipmap.icon_hand_yeellow);
        }else {
            tv_hand_num.setTag(0);
            InterfaceUtil.setIcon(tv_hand_num, R.mipmap.icon_hand);
        }

    }

    private void initListeners(){
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling to refresh is allowed only when listView itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always goes back to page 1, which clears the list on success.
                pageNum = 1;
                loadComments(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // pageNum is advanced before the request, and onFailure steps it back if that page
                // fails.
                pageNum = pageNum + 1;
                loadComments(false);
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public void initViews() {
        // Uses dynamicInfo, listView and commentInput, which initData looks up, so initData must
        // have run first.
        bindDynamicInfo(dynamicInfo);
        adapter = new CommentListAdapter(this,comments);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setStatefulLayout(statefulLayout);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button turns grey for empty input and takes the theme colour otherwise.
                // It stays clickable, and onClick checks for empty input again.
                if(TextUtils.isEmpty(editable.toString())){
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_e7));
                }else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.theme));
                }
            }
        });
    }

    @Override
    public void initData() {
        setTitle("评论列表");

        // The Intent must carry extras that hold a Dynamicinfo under "item". getExtras() returns
        // null when there are no extras, and this line would then throw.
        dynamicInfo = getIntent().getExtras().getParcelable("item");
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_commentList);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_commentList);
        listView = (ListView) findViewById(R.id.lv_commentList);
        emptyView = (TextView) findViewById(R.id.tv_commentList_empty);
        commentInput = (EditText)findViewById(R.id.et_comment);
        sendButton = (TextView)findViewById(R.id.tv_send_comment);

        // Listeners are attached here, once the refresh and load-more views have been found.
        initListeners();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        // The first page is loaded with the first-load flag, after the views are ready.
        loadComments(true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // Both views are looked up by id again. The like-count view is the one whose tag
        // bindDynamicInfo set.
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
        findViewById(R.id.tv_hand_num).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_send_comment:
                // Only truly empty input is rejected. Text made only of spaces passes
                // TextUtils.isEmpty and is sent.
                if(TextUtils.isEmpty(commentInput.getText().toString())){
                    ToastUtils.show("评论内容不能为空");
                    return;
                }
                sendComment(dynamicInfo.getDyId(),commentInput.getText().toString());
                break;
            case R.id.tv_hand_num:
                // The cast unboxes the tag set in bindDynamicInfo. A value of 1 means liked, so
                // the click unlikes; anything else likes. InterfaceUtil is given the count view
                // itself.
                if((int)view.getTag()==1){
                    InterfaceUtil.cancel(dynamicInfo.getDyId(),(TextView)view,statefulLayout);
                }else {
                    InterfaceUtil.clickAgree(dynamicInfo.getDyId(),(TextView)view,statefulLayout);
                }

                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;
    }
}
