/*
 * Runs after a background change. It shows the original-size background image in the fragment's
 * background view, shows a success toast, and posts ENTITY_UPDATE_BACKGROUND_SUCCESS.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.util.ToastUtils;

class BackgroundUpdateRunnable implements Runnable {
    final EntityFragment fragment;

    BackgroundUpdateRunnable(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Uses the ORIG image variant with thumb options, whereas the avatar path uses THUMBNAILS
        // with centre-crop.
        ImageLoader.getInstance().displayImage(ImageType.ORIG.withImageType(fragment.entityProfile.bgURL),
                fragment.backgroundView, ImageOptions.getThumbOptions());

        ToastUtils.show(fragment.getActivity(),
                fragment.getString(R.string.update_bg_success));

        // Listeners get only the entity id, under "eid".
        Bundle data = new Bundle();
        data.putLong("eid", fragment.entityProfile.eid);

        MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_BACKGROUND_SUCCESS, data);
    }
}
