/*
 * A Runnable that passes one cropped bitmap to its activity's saveBitmap; cropAndSave hands it to
 * startBackgroundJob.
 */
package com.zendarel.ta.biz.widget.CropImageView;

import android.graphics.Bitmap;

class CropSaveTask implements Runnable {
    final CropImageActivity2 activity;
    final Bitmap bitmap;

    CropSaveTask(CropImageActivity2 activity, Bitmap bitmap){
        this.activity=activity;
        this.bitmap=bitmap;
    }

    @Override
    public void run() {
        activity.saveBitmap(bitmap);
    }
}
