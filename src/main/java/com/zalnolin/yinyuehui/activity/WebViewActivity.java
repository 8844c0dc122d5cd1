/*
 * Shows a banner's target in a WebView, using the Banner parcel passed as "item". Type 1 loads the
 * banner's imgUrl as a page address, type 2 renders its content string as HTML, and any other type
 * loads nothing. JavaScript is on and the cache is bypassed.
 */
package com.zalnolin.yinyuehui.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.zalnolin.yinyuehui.model.Banner;
import com.zalnolin.yinyuehui.util.StringUtil;
import com.wanlian.yinyuehui.R;

public class WebViewActivity extends BaseActivity
{
    private WebView webView;
    private Banner banner;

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
        setTitle("音悦汇");
        // getExtras must not be null here; the activity has to be started with an "item" Banner
        // extra.
        banner = getIntent().getExtras().getParcelable("item");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        // type 1: load the link, type 2: render the HTML content
        if (1 == banner.getType())
            webView.loadUrl(StringUtil.getValue(banner.getImgUrl()));
        else if (2 == banner.getType())
            webView.loadDataWithBaseURL(null, StringUtil.getValue(banner.getContent()), "text/html", "utf-8", null);
    }

}
