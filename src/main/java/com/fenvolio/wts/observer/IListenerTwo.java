/*
 * Single-method callback whose notifyAllActivity method receives one string of data.
 */
package com.fenvolio.wts.observer;

public interface IListenerTwo {

    void notifyAllActivity(String data);

}
