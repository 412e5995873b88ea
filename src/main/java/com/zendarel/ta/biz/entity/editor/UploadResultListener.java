package com.zendarel.ta.biz.entity.editor;

import android.view.View;

import com.zendarel.ta.common.bridge.Callback;

class UploadResultListener implements Callback
{
    final PublishSegmentFragment owner;
    final View view;

    UploadResultListener(PublishSegmentFragment owner,
            View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onResponse(String response)
    {
        owner.restoreFromJson(response);
        // Runs after every upload response. A new post (editMode 0) is published and an
        // edit updates the segment, both from the same view.
        if (owner.editMode == 0)
        {
            owner.publish(view);
        }
        else
        {
            owner.updateSegment(view);
        }
    }

}
