package com.garrato.af_pub.activity;

import app.media.seek.DispatchingCallback;

import androidx.core.view.ViewCompat;

import app.callbacks.BackPressCallback;
import app.callbacks.MultiTypeHandler;

import com.garrato.af_pub.R;
import com.garrato.af_pub.view.CustomNavBar;

import base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page whose address and title come from the "pageUrl" and "pageTitle" intent
 * extras.
 */
public class OpenWebPageActivity extends BaseActivity {
    public static final int defaultCode = 0;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInB) {
        super.onCreate(savedInB);
        setContentView(R.layout.activity_webview_page);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.navigate_root), new MultiTypeHandler(2));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 2));

        CustomNavBar customNavBar = findViewById(R.id.custom_nav);
        customNavBar.setOnNavBackClickListener(new DispatchingCallback(12, this));
        webView = findViewById(R.id.web_view);
        {
        WebSettings settings = webView.getSettings();
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 允许 http 和 https 混合模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 启用DOM Storage API
        settings.setDomStorageEnabled(true);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 设置支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // 页面自适应屏幕宽度
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        Intent intent = getIntent();
        if (intent != null) {
            String pageUrl = intent.getStringExtra("pageUrl");
            String pageTitle = intent.getStringExtra("pageTitle");
            // A missing title extra is passed on as null; the page still loads if a URL is
            // present.
            customNavBar.setNavTitle(pageTitle);
            // 如果URL有效，加载URL
            if (pageUrl != null) {
                webView.loadUrl(pageUrl);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // 清理资源
        if (webView != null) {
            // Child views are removed before destroy(). Nulling the field makes the check above
            // skip the teardown if it runs again.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // The WebView is released before the base class finishes destroying the activity.
        super.onDestroy();
    }
}
