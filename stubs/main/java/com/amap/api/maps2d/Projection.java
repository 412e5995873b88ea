// Stand-in for AMap's Projection: screen pixels of the MapView to LatLng and back, in Web Mercator
// with 256-pixel tiles, the camera target at the view's centre.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng at) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(x(at, size) - x(camera.target, size) + map.view.getWidth() / 2.0),
                (int) Math.round(y(at, size) - y(camera.target, size) + map.view.getHeight() / 2.0));
    }

    private static double x(LatLng at, double size) {
        return (at.longitude + 180) / 360 * size;
    }

    private static double y(LatLng at, double size) {
        double sin = Math.sin(Math.toRadians(at.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        double x = x(camera.target, size) + point.x - map.view.getWidth() / 2.0;
        double y = y(camera.target, size) + point.y - map.view.getHeight() / 2.0;
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
