/*
 * Lazily created singleton that reports whether the active network is connected, using the
 * application context.
 */
package com.fenvolio.wts.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolio.wts.app.WTSApplication;

/**
 * 网络状态检查。
 */
public class NetUtils {

    private static NetUtils mInstance;

    public static synchronized NetUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NetUtils();
        }
        return mInstance;
    }

    /** 当前活动网络已连接时为 true */
    public boolean checkNetWork() {
        ConnectivityManager cm = (ConnectivityManager) WTSApplication.mInstance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
