package com.fenvolio.wts.observer;

public interface IListenerFourthFinish {

    void fourtfinish(String data);

}
