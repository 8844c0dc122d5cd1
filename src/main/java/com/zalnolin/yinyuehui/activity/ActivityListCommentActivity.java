/*
 * Shows the comment list for one activity, with pull-to-refresh and a box for posting new
 * comments. initData reads the ActivityBean from the intent and finds the views. initViews binds
 * the adapter to those views, so initData must run first. onAfterViews does a forced first load;
 * each pull, load-more or successful post fetches the full list again without forcing. Unlike the
 * detail screen, there is no web page or bridge, the title is fixed, and the bean's id is used
 * without a null fallback, so the intent must carry a non-null "item".
 */
package com.zalnolin.yinyuehui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalnolin.yinyuehui.adapter.ActivityCommentAdapter;
import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.zalnolin.yinyuehui.config.AppConfig;
import com.zalnolin.yinyuehui.config.ApiUrls;
import com.zalnolin.yinyuehui.model.ActivityBean;
import com.zalnolin.yinyuehui.model.ActivityComment;
import com.zalnolin.yinyuehui.model.ActivityResult;
import com.zalnolin.yinyuehui.model.BaseResBody;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动评论列表
 * 
 */
public class ActivityListCommentActivity extends BaseActivity {

    /**
     * Backed by commentList; notifyDataSetChanged after refilling that list is what updates the
     * view.
     */
    private ActivityCommentAdapter commentAdapter;

    // 评论类
    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView commentListView;
    private TextView emptyView;
    private EditText commentInput;
    private TextView sendButton;
    /**
     * The one list the adapter holds. loadComments clears and refills it in place so the adapter
     * always sees current data.
     */
    private List<ActivityComment> commentList = new ArrayList<>();

    /**
     * Read from the intent's "item" extra. loadComments and onClick call getActId on it without a
     * null check.
     */
    private ActivityBean activityBean;


    @Override
    public void initViews() {
        commentAdapter = new ActivityCommentAdapter(this, commentList);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        commentAdapter.setStatefulLayout(statefulLayout);
        // The list shows emptyView whenever the adapter has no items, for example when getTopicAct
        // returns no comments.
        commentListView.setEmptyView(emptyView);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Purely visual: grey when empty, theme colour otherwise. Sending is still guarded
                // in onClick.
                if(TextUtils.isEmpty(s.toString())){
                    sendButton.setBackgroundColor(getResources().getColor(R.color.gray_e7));
                }else{
                    sendButton.setBackgroundColor(getResources().getColor(R.color.theme));
                }
            }
        });
    }

    @Override
    public void initData() {

        // Needs an extras bundle; a missing "item" gives null and later fails in loadComments.
        activityBean = getIntent().getExtras().getParcelable("item");
        setTitle("评论列表");
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_commentList);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_commentList);
        commentListView = (ListView) findViewById(R.id.lv_commentList);
        emptyView = (TextView) findViewById(R.id.tv_commentList_empty);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView)findViewById(R.id.tv_send_comment);
        // Called after ptrFrame and loadMoreContainer are found, since it dereferences both.
        initPullToRefresh();
    }

    /**
     * 发送评论
     *
     */
    private void sendComment(final String activityId, String commentContent) {
        // Sends a forced post to comment/add with type 1. Success clears the box and fetches the
        // list again; failure shows the server's message.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("actId", activityId);
        params.put("commentContent", commentContent);
        params.put("type", 1);
        new NetClient<Integer>(ApiUrls.ACTIVITY_URL).sendReq("comment/add", Integer.class, params, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result,String message) {
                statefulLayout.showContent();
                // Clearing the text also fires afterTextChanged, greying the send button.
                commentInput.setText("");
                loadComments(false);
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, true);
    }


    /**
     * 加载评论数据
     *
     * @param isForce
     */
    private void loadComments(boolean isForce) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        // No fallback here: a null activityBean throws before the request is sent.
        params.put("actId", activityBean.getActId());
        new NetClient<ActivityResult>(ApiUrls.ACTIVITY_URL).sendReq("getTopicAct", new TypeToken<ActivityResult>() {}.getType(), params, new NetCallBack<ActivityResult>() {
            @Override
            public void onSuccess(ActivityResult result,String message) {
                statefulLayout.showContent();
                // Cleared then refilled in place. A null result or a null list leaves the list
                // empty, which shows emptyView.
                commentList.clear();
                if (result != null && result.getCommentList() != null) {
                    commentList.addAll(result.getCommentList());
                }
                commentAdapter.notifyDataSetChanged();
                // getTopicAct 一次返回全部评论，没有下一页
                loadMoreContainer.loadMoreFinish(commentList.isEmpty(), false);
                completeRefresh(ptrFrame);
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                // The spinner is stopped on failure as well, so a failed pull does not keep it
                // spinning.
                completeRefresh(ptrFrame);
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, isForce);
    }

    /**
     * Null-guarded so a callback arriving before ptrFrame is found does nothing.
     */
    private void completeRefresh(PtrClassicFrameLayout ptrFrame) {
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The first load is forced; every later reload passes false.
        loadComments(true);
    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // Makes this activity the send button's listener so onClick handles it.
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_send_comment) {
            // Only an empty string is rejected; text of only spaces has non-zero length and is
            // sent.
            if (TextUtils.isEmpty(commentInput.getText().toString())) {
                ToastUtils.show("评论内容不能为空");
                return;
            }
            sendComment(activityBean.getActId(), commentInput.getText().toString());

        }
    }


    /**
     * Both pull-to-refresh and load-more call loadComments(false), which refetches everything.
     * Pulling is allowed only when the list is scrolled to its top.
     */
    private void initPullToRefresh() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
                // The list view is checked instead of the content view, so a pull starts only when
                // the list itself is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, commentListView, footer);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadComments(false);
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadComments(false);
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activity_list_comments;
    }
}
