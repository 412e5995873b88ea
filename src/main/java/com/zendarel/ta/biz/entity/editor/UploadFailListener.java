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
        // Shows the exit dialog for valid content. Otherwise published is set first, then a back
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
