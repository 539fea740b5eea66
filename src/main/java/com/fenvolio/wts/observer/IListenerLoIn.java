/*
 * Single-method callback whose notifyAllActivity method receives one string of data.
 */
package com.fenvolio.wts.observer;

public interface IListenerLoIn {

    void notifyAllActivity(String data);

}
