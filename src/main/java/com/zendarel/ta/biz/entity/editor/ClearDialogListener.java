package com.zendarel.ta.biz.entity.editor;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

/**
 * 点击清除按钮触发事件
 */
class ClearDialogListener implements DialogInterface.OnClickListener
{
    final PublishSegmentFragment owner;

    ClearDialogListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the first choice clears. Any other choice leaves the audio as it is.
        if (which == 0)
        {
            // The view is hidden and audio set to null before message 103 is sent.
            owner.audioView.setVisibility(View.GONE);
            owner.audio = null;
            Message msg = new Message();
            msg.what = 103;
            owner.messageHandler.sendMessage(msg);
        }
    }
}
