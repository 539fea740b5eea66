/*
 * Single-method callback that ListenerManagerAFS invokes with the broadcast string.
 */
package com.fenvolio.wts.observer;

public interface IListenerAFS {

    void afs(String data);

}
