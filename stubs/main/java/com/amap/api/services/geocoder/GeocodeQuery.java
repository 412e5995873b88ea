// Stand-in for AMap search's GeocodeQuery: an address name to look up, and a city ("" for anywhere).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
