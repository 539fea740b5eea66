/*
 * Single-method callback that ListenerManagerTwoFinish invokes with the broadcast string.
 */
package com.fenvolio.wts.observer;

public interface IListenerTwoFinish {

    void twofinish(String data);

}
