package com.zendarel.ta.biz.entity.relation;

import android.view.View;

/**
 * Closes the home guide (the activity's confirm dialog) when tapped.
 */
class SearchClickListener implements View.OnClickListener {

	final IndexFragment layout;

	SearchClickListener(IndexFragment layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		layout.getBaseActivity().getConfirmDialog().dismissSafely();
	}

}
