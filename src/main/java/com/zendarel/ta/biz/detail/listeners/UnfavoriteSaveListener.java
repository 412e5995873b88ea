/*
 * Handles the dialog choice that saves with enabled off. The shared request's fields go to
 * SegmentPublisher.publishRelatedSegment, with content wrapped in a one-element array and the
 * visibility type and visible user ids taken from the fragment itself. Afterward it leaves the
 * screen and shows a toast.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.util.ToastUtils;

/**
 * Publishes the same way as FavoriteSaveListener but with enabled false, and reads no message
 * here.
 */
class UnfavoriteSaveListener implements DialogInterface.OnClickListener {

    final HiddenPublishFragment host;
    final UploadParam param;

    UnfavoriteSaveListener(HiddenPublishFragment host, UploadParam param) {
        this.host = host;
        this.param = param;
    }

    @Override
    public void onClick(DialogInterface di, int w) {
        // The flag is written onto the shared request, not a copy, so the request stays disabled
        // after publishing.
        host.request.enabled = false;

        // request.extra is passed unchanged, with whatever value it held before.
        SegmentPublisher.getInstance().publishRelatedSegment(host.request.reason, host.request.entityId, host.request.userId, host.request.relatedEntity, host.request.relatedId, new String[]{host.request.content},
                host.request.images, host.request.image, host.request.sourceType, host.request.cover, host.request.maxCount, param, null, host.request.segment, null, null, host.visibleType, host.visibleUserIds,
                host.request.userIds, host.request.voice, host.request.place, host.request.priority, host.request.location, host.request.sortWeight, host.request.extra, host.request.enabled, host.request.anonymous);
        // Going back only after the publish call means every request field has already been read.
        // The toast uses the application context, which outlives the activity being left.
        host.getActivity().onBackPressed();
        ToastUtils.show(MyApplication.getInstance(), "已藏");
    }

}
