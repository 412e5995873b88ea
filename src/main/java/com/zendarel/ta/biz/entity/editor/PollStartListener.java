/*
 * Starts recording on owner.recordView when the bound view is clicked; it holds no state besides
 * the owning fragment.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

class PollStartListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;

    PollStartListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Delegates straight to recordView.startRecording().
        owner.recordView.startRecording();
    }
}
