/*
 * Runs after StartPreviewTask has opened the camera: it turns the display 90 degrees for portrait
 * and wraps the camera in a CameraPreview. It adds that view to the camera_preview frame inside
 * the preview host, starts the preview and hides the loading image.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.camera.CameraPreview;

class ShowPreviewTask implements Runnable {
    /**
     * Supplies both the fragment and the preview host; the fragment's camera must be non-null
     * here, which StartPreviewTask checks before posting this task.
     */
    private final StartPreviewTask task;

    ShowPreviewTask(StartPreviewTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //Adjust to protrait.
        task.fragment.camera.setDisplayOrientation(90);

        // 为当前摄像头建立一个预览窗口
        task.fragment.scanOverlay = new CameraPreview(MyApplication.getInstance(), task.fragment.camera, task.previewHost);

        // 将预览窗口放入预览窗口父View
        ((FrameLayout) task.previewHost.findViewById(R.id.camera_preview)).addView(task.fragment.scanOverlay);

        // 启动预览
        task.fragment.scanOverlay.startPreview();

        task.fragment.contentView.findViewById(R.id.img_loading).setVisibility(View.GONE);
    }
}
