/*
 * Removes one attachment from the publish fragment when its remove control is clicked. The
 * Attachment stored as the view's tag is dropped from photoAttachments, and its key is dropped
 * from photoPaths; then the view leaves photoGrid.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.ta.net.model.item.base.Attachment;

/**
 * 附件删除监听
 */
class AttachmentRemoveListener implements View.OnClickListener {

    final HiddenPublishFragment host;
    final FrameLayout attachmentView;
    final String attachmentKey;

    AttachmentRemoveListener(HiddenPublishFragment host, FrameLayout attachmentView, String attachmentKey) {
        this.host = host;
        this.attachmentView = attachmentView;
        this.attachmentKey = attachmentKey;
    }

    @Override
    public void onClick(View v) {
        Attachment item = (Attachment) attachmentView.getTag();
        if (item != null) {
            host.photoAttachments.remove(item);
            host.photoPaths.remove(attachmentKey);
        }
        // The view is removed even when it has no tag, and in that case both lists stay unchanged.
        host.photoGrid.removeView(attachmentView);
    }
}
