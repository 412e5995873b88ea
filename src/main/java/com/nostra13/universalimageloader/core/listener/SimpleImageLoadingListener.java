package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * A listener that does nothing; subclass it and override only the callbacks you need.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
   @Override
   public void onLoadingStarted(String imageUri, View view) {
   }

   @Override
   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
   }

   @Override
   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
   }

   @Override
   public void onLoadingCancelled(String imageUri, View view) {
   }
}
