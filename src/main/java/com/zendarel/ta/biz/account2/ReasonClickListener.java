/*
 * Turns a tap on a complaint option into a selection. It looks up the CodeLabel at the tapped
 * position, stores its code in the fragment's selectedReason, passes that code to the
 * OptionAdapter and redraws the list.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.OptionAdapter;
import com.zendarel.ta.biz.pojo.CodeLabel;

class ReasonClickListener implements AdapterView.OnItemClickListener {

	final ComplaintFragment complaintFragment;
	
	ReasonClickListener(ComplaintFragment fragment) {
		this.complaintFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CodeLabel reason = (CodeLabel) this.complaintFragment.getAdapter().getItem(position);
		this.complaintFragment.selectedReason = reason.code;
		((OptionAdapter) this.complaintFragment.getAdapter()).resetSelectedIndex(this.complaintFragment.selectedReason);
		this.complaintFragment.getAdapter().notifyDataSetChanged();
	}
	
}
