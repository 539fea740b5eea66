/*
 * A WebView with a flag, true by default, that PullToRefreshLayout reads to allow or block
 * pull-to-refresh at the top of the page.
 */
package com.fenvolio.wts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以控制是否允许顶部下拉刷新的 WebView。
 */
public class PullableWebView extends WebView {

    private boolean mCanPullDown = true;

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        mCanPullDown = canPullDown;
    }

    /** 页面在顶部时是否允许下拉刷新 */
    public boolean canPullDown() {
        return mCanPullDown;
    }
}
