/*
 * Opens the photo browser on a tapped attachment thumbnail. onClick finds the attachment's index
 * in owner.attachments by comparing filePath. It builds view snapshots from owner.imagePaths and
 * the tapped ImageView, then opens the browser at that index.
 */
package com.zendarel.ta.biz.entity.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.base.Attachment;

import java.util.List;

/**
 * 预览图片
 */
class AttachmentPreviewListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;
    final Attachment attachment;
    final ImageView imageView;

    AttachmentPreviewListener(PublishSegmentFragment owner,
            Attachment attachment, ImageView imageView)
    {
        this.owner = owner;
        this.attachment = attachment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v)
    {
        Bundle extra = new Bundle();
        // Starts at 0, so if no filePath matches, the browser opens on the first image. When paths
        // repeat, the first match wins.
        int position = 0;
        for (int i = 0; i < owner.attachments.size(); ++i)
        {
            Attachment current = owner.attachments.get(i);
            if (attachment.filePath.equals(current.filePath))
            {
                position = i;
                break;
            }
        }
        // imagePaths is in the same order as attachments, so position lines up with the
        // snapshots.
        List<ViewSnapshot> snapshots = ViewSnapshot.createFromViews(owner.imagePaths, imageView);
        PhotoBrowserLauncher.openPhotoBrowser(owner.getActivity(),  snapshots, position);
    }

}
