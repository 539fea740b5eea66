/*
 * Single-method callback that ListenerManagerBFS invokes with the broadcast string.
 */
package com.fenvolio.wts.observer;

public interface IListenerBFS {

    void bfs(String data);

}
