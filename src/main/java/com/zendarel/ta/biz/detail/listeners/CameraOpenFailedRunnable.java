/*
 * Shows a one-button message box saying the camera could not open for lack of permission. The
 * button's DialogFinishClickListener reaches back through this runnable's owner to finish the
 * activity.
 */
package com.zendarel.ta.biz.detail.listeners;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.MessageBoxDialog;

/**
 * 相机打开失败弹出框
 */
class CameraOpenFailedRunnable implements Runnable {

    final ScanEntityFragment owner;

    CameraOpenFailedRunnable(ScanEntityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MessageBoxDialog messageBox = owner.getBaseActivity().getMenuDialog();
        messageBox.setHeaderText(owner.getBaseActivity().getString(R.string.camera_open_failed));
        messageBox.setMessage(owner.getBaseActivity().getString(R.string.camera_no_permission));
        // Passing this, not the fragment, means the button listener depends on the owner field
        // staying set.
        messageBox.setRightClickListener(new DialogFinishClickListener(this));
        messageBox.showWithMode(MessageBoxDialog.MessageBoxButtonMode.ONE_BUTTON);
    }
}
