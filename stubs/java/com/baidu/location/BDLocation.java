/*
 * Stand-in for the location service's result (a remote service; can't be had here): a position
 * from the platform's LocationManager, with its address from the platform's Geocoder.
 */
package com.baidu.location;

/** One location fix; address and city are null when they could not be looked up. */
public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private String mAddrStr;
    private String mCity;

    public BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Full address line, or null. */
    public String getAddrStr() {
        return mAddrStr;
    }

    /** City, or null. */
    public String getCity() {
        return mCity;
    }

    void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }

    void setCity(String city) {
        mCity = city;
    }
}
