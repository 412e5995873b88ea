package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.biz.pojo.param.UploadParam;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.util.ToastUtils;

/**
 * Publishes the request with the message typed into editText, then goes back and shows a toast.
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
        host.request.enabled = true;

        // A null Editable gives an empty extra, which is still sent with enabled true.
        String x = "";
        if (editText.getText() != null) {
            x = editText.getText().toString();
        }
        host.request.extra = x;

        // request.content goes as a one-element array. The visibility type and user ids come
        // from host, not from request.
        SegmentPublisher.getInstance().publishRelatedSegment(host.request.reason, host.request.entityId, host.request.userId, host.request.relatedEntity, host.request.relatedId, new String[]{host.request.content},
                host.request.images, host.request.image, host.request.sourceType, host.request.cover, host.request.maxCount, param, null, host.request.segment, null, null, host.visibleType, host.visibleUserIds,
                host.request.userIds, host.request.voice, host.request.place, host.request.priority, host.request.location, host.request.sortWeight, host.request.extra, host.request.enabled, host.request.anonymous);
        host.getActivity().onBackPressed();
        ToastUtils.show(MyApplication.getInstance(), "已藏");
    }

}
