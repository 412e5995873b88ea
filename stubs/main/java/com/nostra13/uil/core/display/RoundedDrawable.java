// Stand-in for the helper class the app kept in UIL's display package as "b" (not part of
// Universal Image Loader; makeramen's RoundedDrawable in its original), of which the app uses
// only drawableToBitmap: draws any Drawable into a new Bitmap.
package com.nostra13.uil.core.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RoundedDrawable {

    /** Returns the drawable's bitmap, or a new ARGB_8888 bitmap it is drawn into; null if empty. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
