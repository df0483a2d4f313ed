package com.zalravia.zjyg.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.data.Constants;
import com.zalravia.zjyg.views.BaseActivity;

/**
 * Shows one of the server's Html5 pages, whose address comes in the webUrl extra. The action bar
 * takes the page's title.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initActionBar();
        setActionBarTitle("加载中...");
        getBtnActionBarRight().setVisibility(View.GONE);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setActionBarTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(Constants.WEB_URL));
    }
}
