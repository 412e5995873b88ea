/*
 * Cancel button of the public-switch dialog: it makes the box clickable again and unchecks it.
 * OpenChangeListener ignores the uncheck because it acts only on a checked box.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

class OpenCancelListener implements DialogInterface.OnClickListener {
	final EntitySettingFragment fragment;

	OpenCancelListener(EntitySettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.openCheckBox.setClickable(true);
		fragment.openCheckBox.setChecked(false);
	}
}
