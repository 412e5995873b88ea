package com.zendarel.ta.biz.entity.editor;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

/**
 * 点击清除按钮触发事件
 */
class ClearDraftDialogListener implements DialogInterface.OnClickListener
{
    final PublishSegmentFragment owner;

    ClearDraftDialogListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The first choice drops the quote. quoteSegment is nulled and its row hidden
        // before message 106 is sent.
        if (which == 0)
        {
            owner.quoteSegment = null;
            owner.quoteLayout.setVisibility(View.GONE);
            Message msg = new Message();
            msg.what = 106;
            owner.messageHandler.sendMessage(msg);
        }
    }
}
