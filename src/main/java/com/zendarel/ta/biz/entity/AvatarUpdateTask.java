/*
 * Runs after an avatar upload succeeds, once onRequestFinished has stored the new avatarURL and
 * posted this task with a 500 ms delay. It reloads the thumbnail variant of that URL into
 * avatarView, shows a success toast, and broadcasts ENTITY_UPDATE_AVATAR_SUCCESS carrying the eid
 * and the new URL. Fields are read when the task runs, not when it is built.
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

class AvatarUpdateTask implements Runnable {
	final EntitySettingFragment fragment;

	AvatarUpdateTask(EntitySettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ImageLoader.getInstance().displayImage(
				ImageType.THUMBNAILS.withImageType(fragment.entityProfile.avatarURL),
				fragment.avatarView, ImageOptions.getCenterCropOptions());
		ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.update_avatar_success));

		Bundle msg = new Bundle();
		msg.putLong("eid", fragment.entityProfile.eid);
		msg.putString("entity_avatar", fragment.entityProfile.avatarURL);
		// Other MessagePump listeners receive the eid under "eid" and the new URL under
		// "entity_avatar".
		MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_AVATAR_SUCCESS, msg);
	}
}
