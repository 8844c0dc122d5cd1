/*
 * Displays a web page in a WebView, taking the address from the launching Intent's "url" extra and
 * the title from its "name" extra. initData configures the view (zoom, wide viewport, JavaScript,
 * DOM storage, geolocation) before loading the address, and onDestroy hides and destroys it.
 */
package com.zalnolin.yinyuehui.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalnolin.yinyuehui.base.BaseActivity;
import com.wanlian.yinyuehui.R;

public class DiyListDetailActivity extends BaseActivity {

    private String title;
    private String url;
    private WebView webView;
    /**
     * Called from initData before loadUrl, so these settings are in place for the first page load.
     */
    private void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts fall through to the default WebChromeClient handling.
                return super.onJsAlert(view, url, message, result);
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        title=getIntent().getStringExtra("name");
        url=getIntent().getStringExtra("url");
        webView=(WebView)findViewById(R.id.webview);
        configWebView(webView);
        // An empty or missing "name" extra falls back to a fixed app title.
        if(!TextUtils.isEmpty(title)){
            setTitle(title);
        }else{
            setTitle("音悦汇");
        }
        webView.loadUrl(url);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown exceptions are caught and printed so onDestroy still completes; nulling the
        // field makes a repeat call skip teardown.
        try {
            if(webView!=null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
