/*
 * Assembles the page area in code. A PullableWebView sits inside a PullToRefreshLayout that fills
 * the frame, and a centred ProgressBar is added afterwards so it draws on top. startUrl shows the
 * spinner before loading. Callers must call stopLoading when the page finishes, which hides the
 * spinner and ends any pull-to-refresh animation. loadUrl loads without touching the spinner,
 * which suits javascript: calls.
 */
package com.fenvolio.wts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvolio.wts.util.MyToast;

/**
 * 页面的网页区域：可下拉刷新的 WebView，上面盖一个居中的加载进度圈。
 */
public class MyWebViewLayout extends FrameLayout {

    private PullToRefreshLayout mRefreshLayout;
    private PullableWebView mWebView;
    private ProgressBar mLoadingView;

    public MyWebViewLayout(Context context) {
        super(context);
        init(context);
    }

    public MyWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mWebView = new PullableWebView(context);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the javascript: URLs passed through loadUrl to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mRefreshLayout = new PullToRefreshLayout(context);
        mRefreshLayout.setWebView(mWebView);
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mLoadingView = new ProgressBar(context);
        // Starts hidden; only startUrl shows it and only stopLoading hides it again.
        mLoadingView.setVisibility(View.GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public PullableWebView getWebView() {
        return mWebView;
    }

    public PullToRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** 显示加载进度后加载 */
    public void startUrl(String url) {
        mLoadingView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    /** 页面加载完：隐藏进度，结束下拉刷新 */
    public void stopLoading() {
        mLoadingView.setVisibility(View.GONE);
        mRefreshLayout.stopRefresh();
    }

    /** 当前网址，没有时为 "" */
    public String getUrl() {
        // WebView.getUrl() returns null before any page has loaded; callers get "" instead.
        String url = mWebView.getUrl();
        return url == null ? "" : url;
    }

    public void setWebClient(WebChromeClient chromeClient, WebViewClient webViewClient) {
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Only a lost connection is reported; getting it back shows nothing and does not reload.
     */
    public void onNetChanged(boolean isConnected) {
        if (!isConnected) {
            MyToast.getInstance().showText("网络已断开", Toast.LENGTH_SHORT);
        }
    }
}
