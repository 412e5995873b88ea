package com.nostra13.universalimageloader.core.listener;

import android.view.View;

/**
 * Reports load progress for imageUri as current out of total.
 */
public interface ImageLoadingProgressListener {
  void onLoadingProgressChanged(String imageUri, View view, int current, int total);
}
