/*
 * Single-method callback that ListenerManagerFourthFinish invokes with the broadcast string.
 */
package com.fenvolio.wts.observer;

public interface IListenerFourthFinish {

    void fourthfinish(String data);

}
