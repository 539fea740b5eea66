/*
 * Keeps a lazily created shared list of IListenerFourthFinish callbacks. Callers register and
 * unregister listeners, and sendBroadCast calls fourthfinish on each in registration order,
 * synchronously on the caller's thread.
 */
package com.fenvolio.wts.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 观察者模式
public class ListenerManagerFourthFinish {
    // 单例
    public static ListenerManagerFourthFinish listenerManager;
    // 接口回调
    private List<IListenerFourthFinish> iListenerList = new CopyOnWriteArrayList<>();

    public static ListenerManagerFourthFinish getInstance() {
        if (listenerManager == null) {
            listenerManager = new ListenerManagerFourthFinish();
        }
        return listenerManager;
    }

    /**
     * 注册监听器
     * @param iListener 监听器
     */
    public void registerListener(IListenerFourthFinish iListener) {
        // No duplicate check is made, so a listener registered twice receives each broadcast
        // twice.
        iListenerList.add(iListener);
    }

    /**
     * 反注册
     * @param iListener 监听器
     */
    public void unRegisterListener(IListenerFourthFinish iListener) {
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    /**
     * 遍历列表，告诉大家改变了
     * @param data				发送的给监听者的数据
     */
    public void sendBroadCast(String data) {
        for (IListenerFourthFinish iListener : iListenerList) {
            // Iteration runs over a copy-on-write snapshot, so listeners may unregister inside the
            // callback without disturbing this loop.
            iListener.fourthfinish(data);
        }
    }

}
