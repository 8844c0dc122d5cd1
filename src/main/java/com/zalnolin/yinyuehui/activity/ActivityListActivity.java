/*
 * Shows one activity's web page with its comment list and a box for posting comments. initData
 * reads the ActivityBean, url and userId from the intent, finds every view, wires pull-to-refresh
 * and load-more, and configures the WebView. initViews then binds the adapter to those views, so
 * initData must run first. Comments are loaded in onAfterViews and again after each successful
 * post. Pages on ApiUrls.SERVER stay in the WebView and get a "music" JavaScript bridge, while
 * other links open outside the app. On each resume or new intent, the url's userId value is
 * replaced with the logged-in user and the page is reloaded.
 */
package com.zalnolin.yinyuehui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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
import java.util.regex.Matcher;

/**
 * 活动详情（网页内容与评论）
 * 
 */
public class ActivityListActivity extends BaseActivity {

    /**
     * Reads commentList directly, so refilling that list and calling notifyDataSetChanged is how
     * the view is updated.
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
     * The single list the adapter holds. loadComments clears and refills it in place and never
     * reassigns it, so the adapter keeps seeing current data.
     */
    private List<ActivityComment> commentList = new ArrayList<>();


    private WebView webView;
    /**
     * Starts as the intent's url. reloadWebView rewrites it, and the login intents built below
     * pass it on.
     */
    private String url;
    /**
     * Refreshed from shared data in the JavaScript callbacks and in reloadWebView, so it follows
     * logins made on other screens.
     */
    private String userId;
    /**
     * May be null when the intent's "item" is absent. The title, image, loadComments and onClick
     * each fall back on their own in that case.
     */
    private ActivityBean activityBean;


    @Override
    public void initViews() {
        // commentListView is assigned in initData, so this line depends on initData having run
        // before initViews.
        commentAdapter = new ActivityCommentAdapter(this, commentList);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();
        commentAdapter.setStatefulLayout(statefulLayout);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button colour changes: grey when the box is empty, theme colour
                // otherwise. onClick still does its own emptiness check.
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

        // Assumes the intent carries an extras bundle. A missing "item" yields null, which the
        // code below tolerates.
        activityBean = getIntent().getExtras().getParcelable("item");

        url = getIntent().getStringExtra("url");
        userId = getIntent().getStringExtra("userId");
        lib.util.log.Logger.logMessage(url);
        // The title uses the activity name when the bean has a non-empty one; otherwise it uses
        // the generic detail title.
        if (activityBean != null) {
            if (TextUtils.isEmpty(activityBean.getActName())) {
                setTitle("活动详情");
            } else {
                setTitle(StringUtil.getValue(activityBean.getActName()));
            }
        } else {
            setTitle("活动详情");
        }
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_commentList);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadmore_commentList);
        commentListView = (ListView) findViewById(R.id.lv_commentList);
        emptyView = (TextView) findViewById(R.id.tv_commentList_empty);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (TextView)findViewById(R.id.tv_send_comment);
        webView = (WebView) findViewById(R.id.tv_activity_info);
        // initPullToRefresh dereferences ptrFrame and loadMoreContainer, so it must come after
        // both are found.
        initPullToRefresh();
        if (activityBean != null) {
            Glide.with(MusicApp.getInstance()).load(StringUtil.getPicRealUrl(activityBean.getActImg()))
                    .into((ImageView) findViewById(R.id.img_activity_icon));
        }
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width, and built-in zoom
        // lets the user scale it.
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultFontSize(16);
        settings.setSaveFormData(true);
        // JavaScript and DOM storage are enabled because the page talks to the "music" bridge and
        // the alert/unload hooks below.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();
        // 网页弹窗或离开时，未登录则跳转登录页
        webView.setWebChromeClient(new WebChromeClient() {
            // userId is re-read from shared data so a login made elsewhere counts. When nobody is
            // logged in, LoginActivity is started with request code 666 and the current page's
            // details. super is still called, so the alert itself behaves as normal.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
                if (TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(ActivityListActivity.this, LoginActivity.class);
                    intent.putExtra("isActivity", true);
                    // Qualified with the outer class because the callback's url parameter shadows
                    // the field; the field holds the page this screen was opened with.
                    intent.putExtra("url", ActivityListActivity.this.url);
                    intent.putExtra("item", activityBean);
                    intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                    startActivityForResult(intent, 666);
                }
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
                if (TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(ActivityListActivity.this, LoginActivity.class);
                    intent.putExtra("isActivity", true);
                    intent.putExtra("url", ActivityListActivity.this.url);
                    intent.putExtra("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
                    intent.putExtra("item", activityBean);
                    startActivityForResult(intent, 666);
                }
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站外网页不进本页（本页带 music 接口），交给浏览器打开
                if (!url.startsWith(ApiUrls.SERVER)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // A URL that does not begin with ApiUrls.SERVER returns true above after being
                // handed to an ACTION_VIEW intent, so the WebView never loads it. Server URLs are
                // loaded here in place.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        settings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge is attached only when the starting url is on ApiUrls.SERVER; a page first
        // opened from another host gets no "music" object. getValue guards the url taken from the
        // intent.
        if (StringUtil.getValue(url).startsWith(ApiUrls.SERVER)) {
            webView.addJavascriptInterface(new JsBridge(), "music");
        }
    }

    // 供网页调用的接口
    class JsBridge {
        /**
         * Reads shared data at call time rather than the userId field, so the page always gets the
         * currently stored login.
         */
        @JavascriptInterface
        public String getUserId(){
            return MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        }

        @JavascriptInterface
        public void openLogin(){
            Intent intent = new Intent(ActivityListActivity.this,LoginActivity.class);
            intent.putExtra("isActivity",true);
            intent.putExtra("url", url);
            intent.putExtra("item", activityBean);
            startActivity(intent);
        }
    }

    /**
     * 发送评论
     *
     */
    private void sendComment(final String activityId, String commentContent) {
        // Posts user id, activity id, text and type 1 to comment/add as a forced request. On
        // success the input is cleared and the list is fetched again without forcing; on failure
        // the server's message is toasted.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("actId", activityId);
        params.put("commentContent", commentContent);
        params.put("type", 1);
        new NetClient<Integer>(ApiUrls.ACTIVITY_URL).sendReq("comment/add", Integer.class, params, new NetCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result,String message) {
                statefulLayout.showContent();
                // Clearing the input also fires afterTextChanged, which turns the send button grey
                // again.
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
        // Fetches the activity together with its comments from getTopicAct. When there is no bean,
        // actId is sent as an empty string.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID));
        params.put("actId", activityBean == null ? "" : activityBean.getActId());
        new NetClient<ActivityResult>(ApiUrls.ACTIVITY_URL).sendReq("getTopicAct", new TypeToken<ActivityResult>() {}.getType(), params, new NetCallBack<ActivityResult>() {
            @Override
            public void onSuccess(ActivityResult result,String message) {
                statefulLayout.showContent();
                // The list is cleared and refilled in place. A null result or a null comment list
                // leaves it empty rather than keeping old comments.
                commentList.clear();
                if (result != null && result.getCommentList() != null) {
                    commentList.addAll(result.getCommentList());
                }
                commentAdapter.notifyDataSetChanged();
                // getTopicAct 一次返回全部评论，没有下一页
                loadMoreContainer.loadMoreFinish(commentList.isEmpty(), false);
                // Stops the pull-to-refresh spinner whether the fetch was started by a pull, by
                // load-more or by the first load.
                completeRefresh(ptrFrame);
                onCommentsLoaded(result);
                if(commentList==null||commentList.size()==0){
                    findViewById(R.id.tv_comment_tips).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.tv_comment_tips).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseResBody result) {
                statefulLayout.showContent();
                // The spinner is stopped on failure too; otherwise a failed pull would leave it
                // spinning.
                completeRefresh(ptrFrame);
                ToastUtils.show(StringUtil.getValue(result.getMsg()));
            }
        }, statefulLayout, isForce);
    }

    /**
     * Null-guarded so a callback that arrives before ptrFrame has been found does nothing.
     */
    private void completeRefresh(PtrClassicFrameLayout ptrFrame) {
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // Only the first load is forced; refreshes, load-more and post-send reloads all pass
        // false.
        loadComments(true);
    }

    private void onCommentsLoaded(ActivityResult ac){

    }

    @Override
    public void bindTitlebarClicks() {
        super.bindTitlebarClicks();
        // Registers this activity as the send button's listener, so onClick below handles sending.
        findViewById(R.id.tv_send_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_send_comment) {
            // TextUtils.isEmpty only checks length: "" is rejected here, but "  " passes and is
            // sent.
            if (TextUtils.isEmpty(commentInput.getText().toString())) {
                ToastUtils.show("评论内容不能为空");
                return;
            }
            sendComment(activityBean == null ? "" : activityBean.getActId(), commentInput.getText().toString());

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when there is nothing to go back to
        // does it leave the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();   //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may follow a login, so the page is reloaded with the current user id.
        reloadWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadWebView();
    }

    // 用当前登录用户替换链接中的 userId 后重新加载
    private void reloadWebView(){
        // Replaces the value of each userId query parameter with the stored id. For example,
        // "...?actId=7&userId=12" with stored id 34 becomes "...?actId=7&userId=34".
        // quoteReplacement keeps any $ or \ in the id literal. A url without a userId parameter is
        // left unchanged.
        url = StringUtil.getValue(url).replaceAll("([?&]userId=)[^&#]*", "$1" + Matcher.quoteReplacement(MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID)));
        userId = MusicApp.getSharedData().getString(AppConfig.KEY_USER_ID);
        // webView stays null until initData runs, so a call made before then only updates the
        // fields.
        if (webView != null) {
            webView.reload();
            webView.loadUrl(url);
        }
    }

    /**
     * Pull-to-refresh is allowed only when the comment list can be pulled down, meaning it is
     * scrolled to the top. Both pull-to-refresh and load-more call loadComments(false), which
     * fetches the whole list again rather than a next page.
     */
    private void initPullToRefresh() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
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
        // Auto load-more fires when the list reaches its end; loadMoreFinish in loadComments then
        // reports that there is no further page.
        loadMoreContainer.setAutoLoadMore(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_activity_list;
    }
}
