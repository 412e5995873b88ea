// Stand-in for AMap's Circle: a circle held by the map until it is cleared.
package com.amap.api.maps2d.model;

public class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public void setCenter(LatLng center) {
        options.center = center;
    }
}
