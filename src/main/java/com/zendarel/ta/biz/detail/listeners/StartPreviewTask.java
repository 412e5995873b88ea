/*
 * Releases any earlier camera, opens a new one through the fragment and, only if that succeeds,
 * schedules a ShowPreviewTask 200 ms later to attach and start the preview.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;

import com.zendarel.ta.lib.thread.ThreadHelper;

/**
 * 打开摄像头并设置预览窗口。
 */
class StartPreviewTask implements Runnable {
    final ScanEntityFragment fragment;
    final View previewHost;

    StartPreviewTask(ScanEntityFragment fragment, View previewHost) {
        this.fragment = fragment;
        this.previewHost = previewHost;
    }

    @Override
    public void run() {
        // 释放之前摄像头资源
        fragment.releaseCamera();
        // 打开摄像头
        fragment.camera = fragment.openCamera();
        // 检查是否打开成功
        if (fragment.camera != null) {
            // When openCamera returns null nothing is scheduled, so camera stays null and
            // CaptureClickListener shows its failure toast.
            ThreadHelper.postDelayed(200L, new ShowPreviewTask(this));
        }
    }
}
