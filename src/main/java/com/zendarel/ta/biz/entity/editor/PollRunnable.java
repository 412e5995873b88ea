/*
 * Every 10 seconds, asks the owner to act on the current template. It sends message 102 to
 * messageHandler for "default", 110 for "rich" and nothing for any other id. It then posts itself
 * again on owner.handler.
 */
package com.zendarel.ta.biz.entity.editor;

import android.os.Message;
import android.text.TextUtils;

class PollRunnable implements Runnable
{
    final PublishSegmentFragment owner;

    PollRunnable(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // templateId is read on each run, so a template switch takes effect on the next tick.
        if (TextUtils.equals(owner.templateId, "default"))
        {
            Message msg = new Message();
            msg.what = 102;
            owner.messageHandler.sendMessage(msg);
        }
        else if (TextUtils.equals(owner.templateId, "rich"))
        {
            Message msg = new Message();
            msg.what = 110;
            owner.messageHandler.sendMessage(msg);
        }
        // Polling continues until this runnable is removed from handler.
        owner.handler.postDelayed(this, 10000);
    }
}
