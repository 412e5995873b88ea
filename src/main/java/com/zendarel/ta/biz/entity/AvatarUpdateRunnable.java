/*
 * Runs after an avatar change. It loads the thumbnail form of the entity's avatar URL into the
 * avatar view with centre-crop options, shows a success toast, and posts
 * ENTITY_UPDATE_AVATAR_SUCCESS.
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

class AvatarUpdateRunnable implements Runnable {
    final EntityFragment fragment;

    AvatarUpdateRunnable(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(fragment.entityProfile.avatarURL),
                fragment.avatarView, ImageOptions.getCenterCropOptions());

        ToastUtils.show(fragment.getActivity(),
                fragment.getString(R.string.update_avatar_success));

        // The posted message carries only the entity id, under the key "eid".
        Bundle data = new Bundle();
        data.putLong("eid", fragment.entityProfile.eid);

        MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_AVATAR_SUCCESS, data);
    }
}
