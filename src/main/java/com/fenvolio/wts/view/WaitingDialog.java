/*
 * Keeps at most one progress dialog alive: show always cancels the previous one before building a
 * new one, and cancelDialog dismisses it and clears the static reference.
 */
package com.fenvolio.wts.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的"处理中"等待框。
 */
public class WaitingDialog {

    private static ProgressDialog sDialog;

    public static void show(Context context, String message, boolean cancelable) {
        cancelDialog();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(message);
        sDialog.setCancelable(cancelable);
        sDialog.show();
    }

    public static void cancelDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
