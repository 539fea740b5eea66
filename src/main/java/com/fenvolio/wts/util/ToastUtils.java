/*
 * Shows a short toast centred at the bottom of the screen.
 */
package com.fenvolio.wts.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 一次性的 Toast 提示。
 */
public class ToastUtils {

    /** 屏幕底部的短提示 */
    public static void showToastBottomShort(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Passing the toast's own Y offset keeps the default distance from the bottom edge; only
        // the gravity changes.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
        toast.show();
    }
}
