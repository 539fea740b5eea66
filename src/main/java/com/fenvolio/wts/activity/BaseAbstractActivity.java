/*
 * Base for the app's screens: each instance registers with WTSApplication on creation, and forward
 * navigation through startActivity or startActivityForResult plays one slide-in-right, fade-out
 * animation.
 */
package com.fenvolio.wts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolio.wts.R;
import com.fenvolio.wts.app.WTSApplication;

/**
 * 所有页面的基类：登记到应用的页面列表（backToMain 时统一关闭），并统一页面切换动画
 */
public abstract class BaseAbstractActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WTSApplication.getInstance().addActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition takes effect on the transition just started, so it follows the
        // super call in both overrides.
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }
}
