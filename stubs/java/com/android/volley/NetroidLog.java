/*
 * Replacement for the HTTP library's logger (library not served): writes to android.util.Log
 * under the tag "Volley".
 */
package com.android.volley;

import android.util.Log;

import java.util.Locale;

/** Error log of the HTTP client. */
public class NetroidLog {

    private static final String TAG = "Volley";

    /**
     * Logs an error. With arguments the text is a String.format pattern; without, it is logged as
     * it is (so a message holding '%' or a null message is safe).
     */
    public static void e(String format, Object... args) {
        String msg = args.length == 0 ? String.valueOf(format) : String.format(Locale.US, format, args);
        Log.e(TAG, msg);
    }
}
