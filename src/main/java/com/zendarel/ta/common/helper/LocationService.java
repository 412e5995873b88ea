package com.zendarel.ta.common.helper;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * Singleton that holds at most one location client and caches the last accepted fix as a Location.
 */
public class LocationService implements AMapLocationListener {

    protected static LocationService instance;

    private AMapLocation lastLocation;

    public Context context;    

    /**
     * -1 means never updated, so the first request always starts the client instead of answering
     * from cache.
     */
    private long lastUpdateTime = -1;

    private static final int THIRTY_SECONDS = 1000 * 30;

    // Whether filter the location or not
    private boolean filterEnabled = true;

    
    private LocationManagerProxy locationClient;
    
    public Location location;

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }

        return instance;
    }

    

    /**
     * A filter which determines whether new location is better than original one
     * 
     * @param location
     *            location to be evaluated
     * @param currentBestLocation
     *            original location
     */
    protected boolean isBetterLocation(android.location.Location location, android.location.Location currentBestLocation) {
        if (currentBestLocation == null) {
            // There is no old location, let's use the new one
            return true;
        }

        // Times are in milliseconds, so THIRTY_SECONDS is 30000.
        long timeDiff = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDiff > THIRTY_SECONDS;
        boolean isSignificantlyOlder = timeDiff < -THIRTY_SECONDS;
        boolean isNewer = timeDiff > 0;

        // We add a new check to filter those so-called 'better' gps locations which
        // were coming from a different location in spite of accuracy is better
        float distance = 0;

        // Distance is only computed when the coordinates differ; identical points keep it at 0.
        if (location.getLatitude() != currentBestLocation.getLatitude() || location.getLongitude() != currentBestLocation.getLongitude()) {
            distance = AMapUtils.calculateLineDistance(new com.amap.api.maps2d.model.LatLng(location.getLatitude(), location.getLongitude()),
                    new com.amap.api.maps2d.model.LatLng(currentBestLocation.getLatitude(), currentBestLocation.getLongitude()));
        }

        // A fix more than thirty seconds newer wins here only if it also moved more than 100
        // meters; otherwise it falls through to the accuracy checks.
        if (isSignificantlyNewer && distance > 100) {
            // If it's been more than thirty seconds since the current location
            // and the device has moved more than 100 meters, use the new location
            return true;
        } else if (isSignificantlyOlder) {
            // If the new location is significantly older, it must not be better
            return false;
        }

        // Check whether the new location is more accurate.(Accuracy radius is
        // supplied by
        // the location service, the less the better.)
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The cast truncates, so a delta of 0.7 meters becomes 0 and counts as neither more nor
        // less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 50;

        // Check whether the two locations come from the same provider or not. If
        // they do,
        // it's reasonable to use the latest location
        boolean isFromSameProvider = providersEqual(location.getProvider(), currentBestLocation.getProvider());

        // If meet one of the following conditions, we decide to use the new
        // location
        if (isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the two provides are the same
     * 
     * @param provider1
     * @param provider2
     */
    private boolean providersEqual(String provider1, String provider2) {
        // Two null providers count as equal.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
    public void requestLocation (Context c, boolean useLastLocation, int minTime, int minDistance) {
        if (c != null) {
            context = c;
            
            // Clearing it makes the next fix from the client pass the filter unconditionally.
            lastLocation = null;
            
            // With lastUpdateTime at -1 this is roughly now/1000 seconds, far above 300, so the
            // cache branch is skipped.
            long expireTime = Math.abs(lastUpdateTime - System.currentTimeMillis()) / 1000;
            
            Logger.debug("expireTime %s", expireTime);
            
            // if updated in 5 minutes, return cached data.
            if (useLastLocation && expireTime < 300) {
                // The success message is posted even if no location could be put into the bundle.
                Bundle data = new Bundle();

                if (location != null) {
                    data.putParcelable("location", location);
                } else {
                    AMapLocation amapLocation = locationClient.getLastKnownLocation("gps");

                    if (amapLocation != null) {
                        location = new Location();
                        // Keep this mapping as in onLocationChanged, since both feed the same
                        // cached field.
                        location.coordinateType = 2;
                        location.latitude = amapLocation.getLatitude();
                        location.longitude = amapLocation.getLongitude();
                        location.province = amapLocation.getProvince();
                        location.city = amapLocation.getCity();
                        location.region = amapLocation.getDistrict();
                        location.address = amapLocation.getAddress();
                        data.putParcelable("location", location);
                    }
                }
                
                MessagePump.getInstance().post(MessageType.LOCATION_UPDATE_SUCCESS, data);
            } else {
                // The previous client is released first, so only one client is ever held.
                stopLocation();
                                
                locationClient = LocationManagerProxy.getInstance(c);
                locationClient.setGpsEnable(true);
                locationClient.requestLocationUpdates("lbs", minTime, minDistance, this);
            }
        }
    }

    public void requestLocation(Context c, boolean useLastLocation) {
        // Defaults of 5000 for minTime and 30 for minDistance are passed through to the client.
        requestLocation(c, useLastLocation, 5000, 30);
    }

    public void requestLocation(Context c) {
        requestLocation(c, true);
    }
    
    public void stopLocation() {
        
        if (locationClient != null) {
            locationClient.removeUpdates(this);
            locationClient = null;
        }
        
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location_) {
        
        if (location_ != null) {
            Logger.debug("location accuracy:%f", location_.getAccuracy());

            // With filtering off, every non-null fix is accepted and broadcast.
            if (!filterEnabled || isBetterLocation(location_, lastLocation)) {
                lastLocation = location_;

                location = new Location();
                location.coordinateType = 2;
                location.latitude = location_.getLatitude();
                location.longitude = location_.getLongitude();
                location.province = location_.getProvince();
                location.city = location_.getCity();
                location.region = location_.getDistrict();
                location.address = location_.getAddress();
                
                // cache update time
                lastUpdateTime = System.currentTimeMillis();
                
                Bundle data = new Bundle();
                data.putParcelable("location", location);

                MessagePump.getInstance().post(MessageType.LOCATION_UPDATE_SUCCESS, data);
            }
        }
    }
    
    public static LatLonPoint toLatLonPoint (LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
    
    public static LatLng toLatLng (LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

}
