package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.util.ToastUtils;

/**
 * Publishes the request with the password typed into editText, then goes back and shows a toast.
 */
class FavoriteSaveListener implements DialogInterface.OnClickListener {

    final HiddenPublishFragment host;
    final EditText editText;
    final UploadParam param;

    FavoriteSaveListener(HiddenPublishFragment host, EditText editText, UploadParam param) {
        this.host = host;
        this.editText = editText;
        this.param = param;
    }

    @Override
    public void onClick(DialogInterface di, int w) {
        host.request.hasPassword = true;

        // A null Editable gives an empty password, which is still sent with hasPassword true.
        String x = "";
        if (editText.getText() != null) {
            x = editText.getText().toString();
        }
        host.request.password = x;

        // Only request.imagePath is sent as the image array. The visibility type and user ids come
        // from host, not from request.
        SegmentPublisher.getInstance().publishRelatedSegment(host.request.entityId, host.request.segmentId, host.request.segmentType, host.request.title, host.request.content, new String[]{host.request.imagePath},
                host.request.latitude, host.request.longitude, host.request.address, host.request.poiName, host.request.cityName, param, null, host.request.audioPath, null, null, host.visibleType, host.visibleUserIds,
                host.request.startTime, host.request.endTime, host.request.viewLimit, host.request.radius, host.request.triggerType, host.request.level, host.request.password, host.request.hasPassword, host.request.expireTime);
        host.c().onBackPressed();
        ToastUtils.show(MyApplication.getInstance(), "已藏");
    }

}
