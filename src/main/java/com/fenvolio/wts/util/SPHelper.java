/*
 * Reads and writes string and boolean values in one private preferences file; every call fetches
 * the file again from the given Context, so callers share state only through the keys they use.
 */
package com.fenvolio.wts.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的 SharedPreferences 文件的读写。
 */
public class SPHelper {

    /**
     * Renaming this makes every value saved earlier unreachable; tests open the same file by this
     * name directly.
     */
    private static final String PREFS_NAME = "wts_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read straight afterwards already sees
        // the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
