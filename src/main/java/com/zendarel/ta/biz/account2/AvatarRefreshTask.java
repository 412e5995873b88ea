/*
 * Runnable posted with a delay once a group avatar update succeeds: it reloads the group's avatar
 * URL into the owner fragment's avatar view with thumbnail options, then shows a success toast.
 */
package com.zendarel.ta.biz.account2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.ToastUtils;

class AvatarRefreshTask implements Runnable {
    final GroupEditFragment owner;

    AvatarRefreshTask(GroupEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(owner.group.avatarURL),
                owner.avatarView, ImageOptions.getThumbOptions());

        ToastUtils.show(owner.getActivity(), owner.getString(R.string.update_avatar_success));
    }
}
