/*
 * Save dialog handler for the photo browser. The first item, index 0, takes the bitmap at the
 * captured position, saves it with FileUtils2.saveBitmapToMedia and toasts success or failure. Any
 * other item index does nothing.
 */
package com.zendarel.ta.biz.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.ToastUtils;

class SaveImageDialogListener implements DialogInterface.OnClickListener {
    final NormalPhotoBrowserActivity activity;
    final int position;

    SaveImageDialogListener(final NormalPhotoBrowserActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Bitmap bmp = activity.adapter.getBitmap(position);
                // A null bitmap gets the same failure toast as a failed save, and no save is
                // attempted.
                if (bmp != null) {
                    // A return value of 0 counts as success; any other value is treated as
                    // failure.
                    if (FileUtils2.saveBitmapToMedia(activity, bmp) == 0) {
                        ToastUtils.show(activity, "图片保存成功");
                    } else {
                        ToastUtils.show(activity, "图片保存失败");
                    }
                } else {
                    ToastUtils.show(activity, "图片保存失败");
                }

                break;
        }

    }
}
