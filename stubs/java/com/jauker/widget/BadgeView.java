/*
 * Replacement for the badge widget library (library not served): a small red count or dot laid
 * over the top-right corner of another view.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * White bold text on a red rounded background (a round dot when the text is empty). Put it on a
 * view with setTargetView.
 */
public class BadgeView extends TextView {

    private static final int BADGE_COLOR = Color.RED;

    private final FrameLayout.LayoutParams mBadgeParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP | Gravity.END);

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding(dp(5), dp(1), dp(5), dp(1));
        setLayoutParams(mBadgeParams);
    }

    /** Also picks the background: rounded for a text, a circle when empty. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        if (TextUtils.isEmpty(text)) {
            background.setShape(GradientDrawable.OVAL);
        } else {
            background.setCornerRadius(dp(9));
        }
        setBackground(background);
    }

    /**
     * Lays the badge over the target's top-right corner: in the target's FrameLayout parent, or in
     * a new FrameLayout that takes the target's place. A badge shown elsewhere is moved.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this, mBadgeParams);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout holder = new FrameLayout(getContext());
            holder.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.addView(this, mBadgeParams);
            group.addView(holder, index, targetParams);
        }
    }

    /** Margins of the badge in its FrameLayout, in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        mBadgeParams.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(mBadgeParams);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
