/*
 * Single-method callback whose notifyAllActivity method receives one string of data.
 */
package com.fenvolio.wts.observer;

public interface IListenerThree {

  void notifyAllActivity(String data);

}
