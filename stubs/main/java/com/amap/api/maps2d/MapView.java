// Stand-in for AMap's 2D MapView: a plain View owning one AMap (its markers and circles); a tap on a
// marker's image reaches the marker-click listener (which, returning false or absent, leaves the
// marker to show its info window), any other tap or a long press reaches the map's click or
// long-click listener with the point under the finger.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.List;

public class MapView extends View {

    private final AMap map = new AMap(this);
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Marker marker = markerAt(e);
                if (marker != null) {
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                } else if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(pointAt(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(pointAt(e));
                }
            }
        });
    }

    /** The marker whose image is under the finger, the one drawn on top (added last) first. */
    private Marker markerAt(MotionEvent e) {
        List<Marker> markers = map.getMapScreenMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.getPosition() != null
                    && m.covers(map.getProjection().toScreenLocation(m.getPosition()), e.getX(), e.getY())) {
                return m;
            }
        }
        return null;
    }

    private LatLng pointAt(MotionEvent e) {
        return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
