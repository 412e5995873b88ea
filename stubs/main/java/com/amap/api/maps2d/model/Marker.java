// Stand-in for AMap's Marker: a point held by the map (AMap.getMapScreenMarkers) until removed.
package com.amap.api.maps2d.model;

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
