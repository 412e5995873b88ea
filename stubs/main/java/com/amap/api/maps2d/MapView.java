// Stand-in for AMap's 2D MapView: a plain View owning one AMap (its markers and circles); a tap
// or long press on it reaches the map's click or long-click listener with the point under the finger.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;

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
                if (map.mapClickListener != null) {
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
