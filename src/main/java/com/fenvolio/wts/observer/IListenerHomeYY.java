package com.fenvolio.wts.observer;

public interface IListenerHomeYY {

    void hoemYY(String data);

}
