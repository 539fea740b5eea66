/*
 * Lazily created singleton that keeps a list of IListenerFourth observers and passes one string to
 * each through notifyAllActivity. The list is a CopyOnWriteArrayList, so sendBroadCast walks a
 * snapshot, and a listener may register or unregister while being notified.
 */
package com.fenvolio.wts.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 观察者模式
public class ListenerManagerFourth {
    // 单例
    public static ListenerManagerFourth listenerManager;
    // 接口回调
    private List<IListenerFourth> iListenerList = new CopyOnWriteArrayList<>();

    public static ListenerManagerFourth getInstance() {
        if (listenerManager == null) {
            listenerManager = new ListenerManagerFourth();
        }
        return listenerManager;
    }

    /**
     * 注册监听器
     * @param iListener 监听器
     */
    public void registerListener(IListenerFourth iListener) {
        // Duplicates are not filtered; a listener added twice is notified twice.
        iListenerList.add(iListener);
    }

    /**
     * 反注册
     * @param iListener 监听器
     */
    public void unRegisterListener(IListenerFourth iListener) {
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    /**
     * 遍历列表，告诉大家改变了
     * @param data				发送的给监听者的数据
     */
    public void sendBroadCast(String data) {
        for (IListenerFourth iListener : iListenerList) {
            iListener.notifyAllActivity(data);
        }
    }

}
