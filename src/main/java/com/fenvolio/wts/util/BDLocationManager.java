/*
 * Runs one Baidu location fix per initLocation call and hands the result to the caller's Handler
 * as a MSG_LOCATION message. Each call makes a new LocationClient whose listener stops it on the
 * first callback, so each request reports at most once.
 */
package com.fenvolio.wts.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.fenvolio.wts.app.WTSApplication;

/**
 * 单次定位：结果以 what=301 的消息发给页面的 Handler，
 * obj 为地址，data 中有 "latitude" / "longitude"。
 */
public class BDLocationManager {

    public static final int MSG_LOCATION = 301;

    private final Handler mHandler;

    public BDLocationManager(Handler handler) {
        mHandler = handler;
    }

    /** 发起一次定位，收到结果后停止定位 */
    public void initLocation() {
        final LocationClient client = new LocationClient(WTSApplication.mInstance);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped before any check, so even a null result ends the request.
                client.stop();
                if (location == null) {
                    return;
                }
                // The address falls back to the city, then to an empty string, so obj is never
                // null.
                String address = location.getAddrStr();
                if (address == null) {
                    address = location.getCity();
                }
                if (address == null) {
                    address = "";
                }
                Bundle data = new Bundle();
                data.putDouble("latitude", location.getLatitude());
                data.putDouble("longitude", location.getLongitude());
                // obtainMessage sets what and obj; the coordinates travel in the message's data
                // Bundle.
                Message msg = mHandler.obtainMessage(MSG_LOCATION, address);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
        client.start();
    }
}
