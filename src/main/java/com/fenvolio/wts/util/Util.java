/*
 * Small helpers: the installed version name read through the application singleton, the stored
 * device identifier, and whitespace stripping.
 */
package com.fenvolio.wts.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolio.wts.app.WTSApplication;

/**
 * 版本号、设备唯一标识等杂项。
 */
public class Util {

    /** 应用的 versionName，取不到时为 "" */
    public static String getVersion() {
        try {
            String name = WTSApplication.mInstance.getPackageManager()
                    .getPackageInfo(WTSApplication.mInstance.getPackageName(), 0).versionName;
            // versionName can be null, so both a null name and a missing package come back as "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 推送注册时保存的唯一标识（SPHelper 的 "ONLY_ID"） */
    public static String getOnlyID(Context context) {
        return SPHelper.getString(context, "ONLY_ID", "");
    }

    /** 去掉空格、制表符和换行 */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // Only space, tab, CR and LF are removed; for example "a b\n" becomes "ab", while other
        // whitespace stays.
        return str.replaceAll("[ \\t\\r\\n]", "");
    }
}
