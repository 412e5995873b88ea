/*
 * Runs after a successful avatar upload, once UserProfileFragment has cleared the old avatar from
 * the image memory cache. It reloads the thumbnail into the fragment's avatar view, shows a
 * success toast and posts the avatar-success message with no payload.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.message.Message2.MessageType;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.util.ToastUtils;

class AvatarUpdateRunnable implements Runnable {

	final UserProfileFragment profileFragment;
	
	AvatarUpdateRunnable(UserProfileFragment fragment) {
		this.profileFragment = fragment;
	}

	@Override
	public void run() {
		// The URL is read from profile when the task runs, so it shows whatever profile holds at
		// that moment.
		ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(this.profileFragment.profile.avatarURL), this.profileFragment.avatarView,
				ImageOptions.getFadeOptions());
		ToastUtils.show(this.profileFragment.getActivity(), this.profileFragment.getString(R.string.update_avatar_success));
		MessagePump.getInstance().post(MessageType.USER_UPDATE_AVATAR_SUCCESS, (Bundle) null);
	}
	
}
