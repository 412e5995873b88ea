package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Takes a bitmap and returns the bitmap to use in its place.
 */
public interface BitmapProcessor {
  Bitmap process(Bitmap bmp);
}
