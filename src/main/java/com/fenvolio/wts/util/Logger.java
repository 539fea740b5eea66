/*
 * Debug logging through android.util.Log that also accepts null messages.
 */
package com.fenvolio.wts.util;

import android.util.Log;

/**
 * 调试日志。
 */
public class Logger {

    public static void d(String tag, String msg) {
        // Log 不接受 null 的内容
        Log.d(tag, String.valueOf(msg));
    }
}
