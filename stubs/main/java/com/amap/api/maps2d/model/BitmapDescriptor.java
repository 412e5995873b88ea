// Stand-in for AMap's BitmapDescriptor: a marker image (a bitmap, or null for the default marker of a hue).
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
