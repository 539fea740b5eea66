/*
 * A SwipeRefreshLayout holding one PullableWebView: pulling down reloads that view, and
 * canChildScrollUp decides from the web view's state whether a pull may start. Nothing here stops
 * the spinner, so stopRefresh must be called when the reload finishes.
 */
package com.fenvolio.wts.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 包着一个 PullableWebView 的下拉刷新布局：下拉时重新加载页面。
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    private PullableWebView mWebView;

    public PullToRefreshLayout(Context context) {
        super(context);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before setWebView is called, a pull still shows the spinner but reloads nothing.
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
    }

    /** 放入要刷新的 WebView（铺满） */
    public void setWebView(PullableWebView webView) {
        mWebView = webView;
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** WebView 不允许下拉或页面没有在顶部时，不触发刷新 */
    @Override
    public boolean canChildScrollUp() {
        if (mWebView == null) {
            return super.canChildScrollUp();
        }
        // Reporting the child as scrollable blocks the pull. Scroll position 0 with pulling
        // allowed gives false, so a refresh can start; a scroll position of 120, or pulling
        // switched off, gives true.
        return !mWebView.canPullDown() || mWebView.getScrollY() > 0;
    }

    /** 结束刷新动画 */
    public void stopRefresh() {
        setRefreshing(false);
    }
}
