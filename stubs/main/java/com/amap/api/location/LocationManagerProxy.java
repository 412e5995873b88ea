// Stand-in for AMap location's LocationManagerProxy. No positioning: the fix is the one named by the
// system properties "amap.location.lat" and "amap.location.lng" (degrees; with optional
// "amap.location.province", ".city", ".district", ".address"). A location request delivers that fix
// once, on the main thread, to a listener still registered; with no fix set nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation fix = getLastKnownLocation("lbs");
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(listener);
                }
                if (fix != null && registered) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The fix named by the settings, or null when none is set. */
    public AMapLocation getLastKnownLocation(String provider) {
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
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
