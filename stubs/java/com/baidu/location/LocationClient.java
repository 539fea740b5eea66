/*
 * Stand-in for the location service's client (a remote service; can't be had here): one fix from
 * the platform's LocationManager (newest last known location), reverse-geocoded with Geocoder.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Each start() looks up one fix on a worker and delivers it to the listeners on the main thread. */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** Looks up one fix and delivers it (null when there is none) unless stop() came first. */
    public void start() {
        mStarted = true;
        // Each start() gives a single delivery, whereas the real client keeps delivering fixes at
        // the scan interval set in its options.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStarted) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /** No further deliveries. */
    public void stop() {
        mStarted = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
            return null;
        }
        // No fix gives null here, whereas the real client delivers a location object whose
        // location type carries the error.
        if (newest == null) {
            return null;
        }
        BDLocation location = new BDLocation(newest.getLatitude(), newest.getLongitude());
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(
                    newest.getLatitude(), newest.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.setAddrStr(address.getAddressLine(0));
                location.setCity(address.getLocality());
            }
        } catch (IOException e) {
            Log.w(TAG, "reverse geocoding failed", e);
        }
        return location;
    }
}
