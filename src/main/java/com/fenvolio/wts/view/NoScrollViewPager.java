/*
 * A ViewPager whose swipe paging can be turned off. While mNoScroll is set, both touch handlers
 * return false without calling the superclass, so pages change only through setCurrentItem.
 */
package com.fenvolio.wts.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势滑动换页的 ViewPager（换页只通过 setCurrentItem）。
 */
public class NoScrollViewPager extends ViewPager {

    private boolean mNoScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Refusing to intercept as well lets child views keep touches the pager would otherwise
        // take for a swipe.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }
}
