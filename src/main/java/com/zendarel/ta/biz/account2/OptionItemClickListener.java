/*
 * Item click handler for UserEditOptionFragment's list: it stores the tapped item's code as the
 * selection, highlights it in the OptionAdapter and saves it at once for the fragment's current
 * option type.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.OptionAdapter;
import com.zendarel.ta.biz.pojo.CodeLabel;

class OptionItemClickListener implements AdapterView.OnItemClickListener {
    final UserEditOptionFragment owner;

    OptionItemClickListener(UserEditOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CodeLabel item = (CodeLabel)owner.getAdapter().getItem(position);
        owner.selectedOption = item.code;
        ((OptionAdapter)owner.getAdapter()).setSelectedIndex(owner.selectedOption);
        owner.getAdapter().notifyDataSetChanged();

        owner.saveOption(owner.optionType);
    }
}
