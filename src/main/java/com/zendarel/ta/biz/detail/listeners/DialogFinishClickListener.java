package com.zendarel.ta.biz.detail.listeners;

import android.view.View;

/**
 * 对话完成点击事件
 */
class DialogFinishClickListener implements View.OnClickListener {

    final CameraOpenFailedRunnable owner;

    DialogFinishClickListener(CameraOpenFailedRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Goes through the runnable to its fragment and finishes its activity.
        owner.owner.getActivity().finish();
    }
}
