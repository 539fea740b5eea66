/*
 * Keeps a lazily created shared list of IListenerThreeFinish callbacks. sendBroadCast calls
 * threefinish on each registered listener in registration order, synchronously on the caller's
 * thread.
 */
package com.fenvolio.wts.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 观察者模式
public class ListenerManagerThreeFinish {
    // 单例
    public static ListenerManagerThreeFinish listenerManager;
    // 接口回调
    private List<IListenerThreeFinish> iListenerList = new CopyOnWriteArrayList<>();

    public static ListenerManagerThreeFinish getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (listenerManager == null) {
            listenerManager = new ListenerManagerThreeFinish();
        }
        return listenerManager;
    }

    /**
     * 注册监听器
     * @param iListener 监听器
     */
    public void registerListener(IListenerThreeFinish iListener) {
        iListenerList.add(iListener);
    }

    /**
     * 反注册
     * @param iListener 监听器
     */
    public void unRegisterListener(IListenerThreeFinish iListener) {
        // Only the first matching entry is removed, so a listener added twice needs two unregister
        // calls.
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    /**
     * 遍历列表，告诉大家改变了
     * @param data				发送的给监听者的数据
     */
    public void sendBroadCast(String data) {
        for (IListenerThreeFinish iListener : iListenerList) {
            // Walks a copy-on-write snapshot, so changes made by a callback apply from the next
            // broadcast.
            iListener.threefinish(data);
        }
    }

}
