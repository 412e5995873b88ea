/*
 * Handles a tap on the capture button: unless a capture is pending or the entities layout or
 * background image is showing, it marks a capture pending and asks the fragment's camera to take a
 * picture, with the JPEG going to the fragment's picture callback. A missing or failing camera
 * shows a toast instead.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ToastUtils;

/**
 * 拍照按钮点击事件。
 */
class CaptureClickListener implements View.OnClickListener {
    private final ScanEntityFragment fragment;

    CaptureClickListener(ScanEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.attachmentPending || fragment.entitiesLayout.getVisibility() == View.VISIBLE || fragment.backgroundImage.getVisibility() == View.VISIBLE) {
            return;
        }
        if (fragment.camera == null) {
            ToastUtils.show(fragment.getActivity(), "打开相机失败");
            return;
        }
        // Set before takePicture so further taps return early; PreviewAnimationListener clears it
        // when the scan-line animation ends.
        fragment.attachmentPending = true;
        try {
            fragment.camera.takePicture(null, null, fragment.pictureCallback);
        } catch (Exception ex) {
            ToastUtils.show(MyApplication.getInstance(), "打开相机失败");
            // On a takePicture exception the screen is left after the toast.
            fragment.getActivity().onBackPressed();
            Logger.debug(ex);
        }
    }
}
