package com.zendarel.ta.biz.entity.editor;

import com.zendarel.ta.common.bridge.Callback;

class UploadFailListener implements Callback
{
    final PublishSegmentFragment owner;

    UploadFailListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response)
    {
        owner.restoreFromJson(response);
        // Submits only when uploads count as complete. Otherwise exiting is set first, then a back
        // press is issued.
        if (owner.validateContent(false))
        {
            owner.showExitDialog();
        }
        else
        {
            owner.published = true;
            owner.getActivity().onBackPressed();
        }
    }
}
