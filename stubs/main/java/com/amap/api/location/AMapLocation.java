// Stand-in for AMap location's AMapLocation: an android.location.Location with its address parts.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    String province;
    String city;
    String district;
    String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
