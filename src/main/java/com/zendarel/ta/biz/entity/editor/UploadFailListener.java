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
        PublishSegmentFragment.handleUploadResponse(owner, response);
        // Submits only when uploads count as complete. Otherwise exiting is set first, then a back
        // press is issued.
        if (PublishSegmentFragment.isUploadComplete(owner, false))
        {
            owner.submit();
        }
        else
        {
            owner.exiting = true;
            owner.getActivity().onBackPressed();
        }
    }
}
