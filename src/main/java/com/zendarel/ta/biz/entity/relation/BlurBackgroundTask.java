/*
 * Builds the blurred background for IndexFragment: it loads the original-size image synchronously,
 * blurs it through BitmapUtils.blurBitmap and center-crops it to the screen width by the screen
 * height minus dp_20. The result is saved to a file, and RefreshOnUiTask is posted with
 * runOnUiThread so the fragment loads it. If the image cannot be loaded, the fragment is handed
 * the saved file instead.
 */
package com.zendarel.ta.biz.entity.relation;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils2;

import java.io.File;

/**
 *　更新用户相关模糊背景显示。
 */
class BlurBackgroundTask  implements Runnable {

    final IndexFragment fragment;
    final String imageUrl;


    BlurBackgroundTask(IndexFragment fragment, String imageUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
    }


    @Override
    public void run() {
        File savedFile = new File(fragment.getActivity().getFilesDir() + "blured_ubg.png");
        // loadImageSync blocks until the image is loaded, so this task has to run off the UI
        // thread.
        Bitmap source = ImageLoader.getInstance().loadImageSync(ImageType.ORIG.withImageType(imageUrl), ImageOptions.getListOptions());
        if (source != null) {
            Bitmap blurred = BitmapUtils.blurBitmap(fragment.getActivity(), source, 12);
            // If blurring returns null, nothing is saved and the fragment is not told.
            if (blurred != null) {
                FileUtils2.saveBitmapToFile(BitmapUtils.centerCropBitmap(blurred, DeviceUtils.getScreenWidth(fragment.getActivity()), DeviceUtils.getScreenHeight(fragment.getActivity()) - fragment.getResources().getDimensionPixelSize(R.dimen.dp_20)), savedFile);
                fragment.getActivity().runOnUiThread(new RefreshOnUiTask(this));
            }
        } else {
             // Called directly on this task's thread rather than through runOnUiThread, using
             // whatever file an earlier run saved.
             fragment.blurBackground(savedFile);
        }
    }
}
