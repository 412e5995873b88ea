/*
 * Stops recording on owner.recordView when the bound view is clicked; it holds no state besides
 * the owning fragment.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;

class PollStopListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;

    PollStopListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Delegates straight to recordView.stopRecording().
        owner.recordView.stopRecording();
    }
}
