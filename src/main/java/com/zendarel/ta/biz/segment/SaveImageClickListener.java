/*
 * Handles the choice made in SlideImageFragment's long-press dialog. Item 0 takes the bitmap at
 * the stored position from the fragment's adapter and saves it to media. A result of 0 shows the
 * success toast, and any other result shows the failure toast. Other items do nothing.
 */
package com.zendarel.ta.biz.segment;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.util.ToastUtils;

class SaveImageClickListener implements DialogInterface.OnClickListener {
	final SlideImageFragment owner;
	final int position;

	SaveImageClickListener(SlideImageFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0: {
				Bitmap b = owner.slideAdapter.getBitmap(position);
				if (FileUtils2.saveBitmapToMedia(owner.getActivity(), b) == 0) {
					ToastUtils.show(owner.getActivity(), "图片保存成功");
				} else {
					ToastUtils.show(owner.getActivity(), "图片保存失败");
				}
			}
			break;
		}
	}
}
