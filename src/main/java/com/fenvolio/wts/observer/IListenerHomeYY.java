/*
 * Single-method callback whose homeYY method receives one string of data.
 */
package com.fenvolio.wts.observer;

public interface IListenerHomeYY {

    void homeYY(String data);

}
