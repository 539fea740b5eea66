/*
 * Singleton that shows toasts on the application context, so messages replace each other instead
 * of queueing.
 */
package com.fenvolio.wts.util;

import android.widget.Toast;

import com.fenvolio.wts.app.WTSApplication;

/**
 * 应用级 Toast：新的提示替换上一条。
 */
public class MyToast {

    private static MyToast mInstance;

    private Toast mToast;

    public static synchronized MyToast getInstance() {
        if (mInstance == null) {
            mInstance = new MyToast();
        }
        return mInstance;
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public void showText(String text, int duration) {
        if (mToast != null) {
            // Cancelling first means a fast series of calls shows only the latest text.
            mToast.cancel();
        }
        mToast = Toast.makeText(WTSApplication.mInstance, text, duration);
        mToast.show();
    }
}
