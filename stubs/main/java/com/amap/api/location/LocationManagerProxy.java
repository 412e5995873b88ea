// Stand-in for AMap location's LocationManagerProxy. No network positioning: the "lbs" fix is the one
// named by the system properties "amap.location.lat" and "amap.location.lng" (degrees; with optional
// "amap.location.province", ".city", ".district", ".address"). A location request delivers that fix
// once, on the main thread, to a listener still registered; with no fix set nothing is delivered.
// With GPS enabled (setGpsEnable), the request also listens to Android's LocationManager "gps"
// provider, as the real client does, and hands each of its fixes to the listener; "gps" as the
// provider of getLastKnownLocation reads that provider's last fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager system;
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        LocationListener gps = null;
        if (gpsEnabled && system != null && system.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gps = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(wrap(location));
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            system.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gps, Looper.getMainLooper());
        }
        synchronized (listeners) {
            listeners.put(listener, gps);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation fix = getLastKnownLocation("lbs");
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.containsKey(listener);
                }
                if (fix != null && registered) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener gps;
        synchronized (listeners) {
            gps = listeners.remove(listener);
        }
        if (gps != null) {
            system.removeUpdates(gps);
        }
    }

    /** The fix named by the settings ("lbs") or the system's last GPS fix ("gps"), or null when none. */
    public AMapLocation getLastKnownLocation(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            return system == null ? null : wrap(system.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        String lat = System.getProperty("amap.location.lat");
        String lng = System.getProperty("amap.location.lng");
        if (lat == null || lng == null) {
            return null;
        }
        AMapLocation fix = new AMapLocation(provider);
        fix.setLatitude(Double.parseDouble(lat));
        fix.setLongitude(Double.parseDouble(lng));
        fix.setTime(System.currentTimeMillis());
        fix.province = System.getProperty("amap.location.province");
        fix.city = System.getProperty("amap.location.city");
        fix.district = System.getProperty("amap.location.district");
        fix.address = System.getProperty("amap.location.address");
        return fix;
    }

    public void destroy() {
        for (AMapLocationListener l : listeners.keySet().toArray(new AMapLocationListener[0])) {
            removeUpdates(l);
        }
    }

    private static AMapLocation wrap(Location location) {
        if (location == null) {
            return null;
        }
        AMapLocation fix = new AMapLocation(location.getProvider());
        fix.set(location);
        return fix;
    }
}
