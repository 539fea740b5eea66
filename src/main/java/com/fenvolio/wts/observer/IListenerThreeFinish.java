/*
 * Single-method callback that ListenerManagerThreeFinish invokes with the broadcast string.
 */
package com.fenvolio.wts.observer;

public interface IListenerThreeFinish {

    void threefinish(String data);

}
