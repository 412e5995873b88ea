// Stand-in for AMap's Marker: a point held by the map (AMap.getMapScreenMarkers) until removed.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

public class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private boolean infoWindowShown;
    private Object object;
    private float rotateAngle;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Whether its image, drawn with its anchor on this screen point, covers (x, y); a default
     * marker (no image) is taken as 48 pixels square.
     */
    public boolean covers(Point at, float x, float y) {
        Bitmap image = options.icon == null ? null : options.icon.bitmap;
        int w = image == null ? 48 : image.getWidth(), h = image == null ? 48 : image.getHeight();
        float left = at.x - options.anchorU * w, top = at.y - options.anchorV * h;
        return x >= left && x < left + w && y >= top && y < top + h;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void remove() {
        owner.remove(this);
    }
}
