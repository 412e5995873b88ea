package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.util.ToastUtils;

/**
 * Publishes the same way as FavoriteSaveListener but with hasPassword false, and reads no password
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
        host.request.hasPassword = false;

        // request.password is passed unchanged, with whatever value it held before.
        SegmentPublisher.getInstance().publishRelatedSegment(host.request.entityId, host.request.segmentId, host.request.segmentType, host.request.title, host.request.content, new String[]{host.request.imagePath},
                host.request.latitude, host.request.longitude, host.request.address, host.request.poiName, host.request.cityName, param, null, host.request.audioPath, null, null, host.visibleType, host.visibleUserIds,
                host.request.startTime, host.request.endTime, host.request.viewLimit, host.request.radius, host.request.triggerType, host.request.level, host.request.password, host.request.hasPassword, host.request.expireTime);
        host.c().onBackPressed();
        // Both save paths show the same toast text.
        ToastUtils.show(MyApplication.getInstance(), "已藏");
    }

}
