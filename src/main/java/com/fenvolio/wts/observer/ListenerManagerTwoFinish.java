/*
 * Keeps a lazily created shared list of IListenerTwoFinish callbacks. sendBroadCast calls
 * twofinish on each registered listener in registration order, synchronously on the caller's
 * thread.
 */
package com.fenvolio.wts.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 观察者模式
public class ListenerManagerTwoFinish {
    // 单例
    public static ListenerManagerTwoFinish listenerManager;
    // 接口回调
    private List<IListenerTwoFinish> iListenerList = new CopyOnWriteArrayList<>();

    public static ListenerManagerTwoFinish getInstance() {
        if (listenerManager == null) {
            listenerManager = new ListenerManagerTwoFinish();
        }
        return listenerManager;
    }

    /**
     * 注册监听器
     * @param iListener 监听器
     */
    public void registerListener(IListenerTwoFinish iListener) {
        // Duplicates are kept, so a listener registered twice is called twice per broadcast.
        iListenerList.add(iListener);
    }

    /**
     * 反注册
     * @param iListener 监听器
     */
    public void unRegisterListener(IListenerTwoFinish iListener) {
        if (iListenerList.contains(iListener)) {
            // Only the first matching entry is removed, so a duplicate stays registered after one
            // call.
            iListenerList.remove(iListener);
        }
    }

    /**
     * 遍历列表，告诉大家改变了
     * @param data				发送的给监听者的数据
     */
    public void sendBroadCast(String data) {
        for (IListenerTwoFinish iListener : iListenerList) {
            // Walks a copy-on-write snapshot, so callbacks may unregister themselves safely during
            // the loop.
            iListener.twofinish(data);
        }
    }

}
