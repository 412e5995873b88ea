/*
 * Receives the JPEG bytes from Camera.takePicture, stops the preview, keeps the bytes on the
 * fragment and writes them to a new file in the image cache. When the write succeeds, an
 * Attachment for that file goes to the fragment's handleScanImage.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.hardware.Camera;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.model.item.base.Attachment;

/**
 * 监听拍照操作完成并存储。
 */
class PictureSaveCallback implements Camera.PictureCallback {

  private final ScanEntityFragment fragment;

  PictureSaveCallback(ScanEntityFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera cam) {
    fragment.scanOverlay.stopPreview();

    fragment.imageBytes = data;
    // The name is the current millisecond count plus .jpg, so captures taken at different moments
    // get distinct files.
    String destFilePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), "" + System.currentTimeMillis() + ".jpg");

    // A null path or a failed write only logs; handleScanImage is not called.
    if (destFilePath == null || !FileUtils2.writeBytesToFile(fragment.imageBytes, destFilePath)) {
      // 保存失败
      Logger.debug("copyFileData fail. destFilePath: %s", destFilePath);
    } else {
      // The attachment's name is always scan.jpg while its path points at the timestamped file.
      Attachment attachment = new Attachment("scan.jpg", destFilePath);
      fragment.handleScanImage(attachment);
    }
  }
}
