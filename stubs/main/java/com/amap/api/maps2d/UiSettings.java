// Stand-in for AMap's UiSettings: the map's own controls (this map draws none; the flags are only kept).
package com.amap.api.maps2d;

public class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled;
    boolean scaleControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
