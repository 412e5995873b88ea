/*
 * Watches the admin public checkbox and opens the fragment's confirmation dialog only when the box
 * becomes checked. Unchecking, including by OpenCancelListener, does nothing.
 */
package com.zendarel.ta.biz.entity;

import android.widget.CompoundButton;

class OpenChangeListener implements CompoundButton.OnCheckedChangeListener {
	final EntitySettingFragment fragment;

	OpenChangeListener(EntitySettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			fragment.showOpenConfirmDialog();
		}
	}
}
