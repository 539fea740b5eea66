/*
 * Stand-in for the location service's callback (a remote service; can't be had here): receives
 * the fix of a LocationClient on the main thread.
 */
package com.baidu.location;

/** Receives a location fix (null when there is none). */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
