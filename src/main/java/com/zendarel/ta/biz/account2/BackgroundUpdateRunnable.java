/*
 * Does for the background image what the avatar task does for the avatar. After
 * UserProfileFragment clears the cached copies, it reloads the NORMAL-size background into the
 * fragment's background view, shows a success toast and posts the background-success message.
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

class BackgroundUpdateRunnable implements Runnable {

	final UserProfileFragment profileFragment;
	
	BackgroundUpdateRunnable(UserProfileFragment fragment) {
		this.profileFragment = fragment;
	}

	@Override
	public void run() {
		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(this.profileFragment.profile.bgURL), this.profileFragment.backgroundView,
				ImageOptions.getListOptions());
		ToastUtils.show(this.profileFragment.getActivity(), this.profileFragment.getString(R.string.update_bg_success));
		// Unlike the avatar message, this one hands listeners the new background URL under the key
		// user_bg.
		Bundle data = new Bundle();
		data.putString("user_bg", this.profileFragment.profile.bgURL);
		MessagePump.getInstance().post(MessageType.USER_UPDATE_BACKGROUND_SUCCESS, data);
	}
}
