/*
 * Runs after a background upload succeeds, once onRequestFinished has stored the new bgURL and
 * posted this task with a 500 ms delay. It reloads the ORIG variant of that URL into
 * backgroundView with thumb display options, shows a success toast, and broadcasts
 * ENTITY_UPDATE_BACKGROUND_SUCCESS with the eid and the new URL. Fields are read when it runs.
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

class BackgroundUpdateTask implements Runnable {
	final EntitySettingFragment fragment;

	BackgroundUpdateTask(EntitySettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ImageLoader.getInstance().displayImage(
				ImageType.ORIG.withImageType(fragment.entityProfile.bgURL),
				fragment.backgroundView, ImageOptions.getThumbOptions());
		ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.update_bg_success));

		Bundle msg = new Bundle();
		msg.putLong("eid", fragment.entityProfile.eid);
		// The new background URL travels under "entity_bg", next to the eid.
		msg.putString("entity_bg", fragment.entityProfile.bgURL);
		MessagePump.getInstance().post(MessageType.ENTITY_UPDATE_BACKGROUND_SUCCESS, msg);
	}
}
