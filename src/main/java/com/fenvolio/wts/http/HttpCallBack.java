/*
 * Receives a request id, a ResponseStatus or HTTP status code, and text.
 */
package com.fenvolio.wts.http;

public interface HttpCallBack {
	void httpCallBack(int requestCode,int status,String content);
}
