// Stand-in for AMap's Projection: screen pixels of the MapView to LatLng, in Web Mercator with
// 256-pixel tiles, the camera target at the view's centre.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double x = (camera.target.longitude + 180) / 360 * size + point.x - map.view.getWidth() / 2.0;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size
                + point.y - map.view.getHeight() / 2.0;
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
