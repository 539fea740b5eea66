/*
 * Gson target for the notification extra. JpushReceiver opens url on tap and treats issound and
 * isPrin as flags, where 1 means yes.
 */
package com.fenvolio.wts.jpush;

public class JsonMsg {
    /***** Json格式
     * {
     * "url": "https://app.example/app/Home/SalesDetail?orderId=1",
     * "issound": 1,
     * "isPrin": 0,
     * "data": "wwww"
     * }
     */

    public String url; // 点击通知后打开的地址

    public int issound; // 是否语音播报 1播报

    public int isPrin; // 是否打印 1打印

    public String data; // web页面打印数据
}
