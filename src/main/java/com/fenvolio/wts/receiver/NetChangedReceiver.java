/*
 * Watches connectivity broadcasts and reports only changes. setOnNetChangedListener records the
 * current state and registers the receiver. onReceive compares each new state with the recorded
 * one and calls the listener only when it differs. unRegisterSelf stops delivery.
 */
package com.fenvolio.wts.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接变化，连接状态改变时通知页面。
 */
public class NetChangedReceiver extends BroadcastReceiver {

    public interface OnNetChangedListener {
        void onNetConnected(boolean isConnected);
    }

    private OnNetChangedListener mListener;
    private boolean mConnected;

    /** 记下当前状态并在 context 上注册自己 */
    public void setOnNetChangedListener(Context context, OnNetChangedListener listener) {
        mListener = listener;
        mConnected = isConnected(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = isConnected(context);
        // A broadcast repeating the recorded state, such as connected while already connected, is
        // ignored.
        if (connected != mConnected) {
            mConnected = connected;
            mListener.onNetConnected(connected);
        }
    }

    public void unRegisterSelf(Context context) {
        // Swallowing the exception lets teardown call this whether or not registration happened.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // 没有注册过
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
