/*
 * Opens the page whose "title" and "url" come from the intent extras in a WebView, with JavaScript
 * on and the cache bypassed. Link clicks load in the same view. WelcomeActivity uses it for the
 * privacy and service pages.
 */
package com.zalnolin.yinyuehui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.Banner;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

public class WebViewNewActivity extends BaseActivity
{
    private WebView webView;
    private Banner banner;
    String pageTitle = "";
    String pageUrl = "";

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews()
    {

    }

    @Override
    public void initData()
    {
        // The extras bundle must exist; a missing key gives null, which setTitle receives
        // unchanged.
        pageTitle =  getIntent().getExtras().getString("title");
        pageUrl =  getIntent().getExtras().getString("url");
        setTitle(pageTitle);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The URL goes through StringUtil.getValue before it is loaded.
        webView.loadUrl(StringUtil.getValue(pageUrl));
    }

}
