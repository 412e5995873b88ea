package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.ta.net.model.item.base.Attachment;

/**
 * 点击删除后删除附件视图和列表数据
 */
class AttachmentRemoveListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;
    final FrameLayout layout;

    AttachmentRemoveListener(PublishSegmentFragment owner,
            FrameLayout layout)
    {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        // The layout tag holds its attachment. imagePaths is index-aligned with attachments,
        // so the index is read before removal. Untagged layouts only lose their view.
        Attachment attachment = (Attachment)layout.getTag();
        if(attachment != null)
        {
            int index = owner.attachments.indexOf(attachment);
            owner.imagePaths.remove(index);
            owner.attachments.remove(attachment);
        }
        owner.photoGrid.removeView(layout);
    }
}
