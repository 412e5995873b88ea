/*
 * Receives AMap input-tip results for the text typed into the picker's search box and turns them
 * into its dropdown suggestions. LocationPickerFragment creates one per text change in
 * onTextChanged.
 */
package com.zendarel.ta.biz.entity;

import android.widget.ArrayAdapter;

import com.amap.api.services.help.Tip;
import com.zendarel.ta.R;

import java.util.ArrayList;
import java.util.List;

class InputTipsListener implements com.amap.api.services.help.Inputtips.InputtipsListener {
    private final LocationPickerFragment owner;

    InputTipsListener(LocationPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Only result code 0 replaces the suggestions; any other code leaves the previous adapter
        // in place.
        if (rCode == 0) {
            // 正确返回
            List<String> listString = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                listString.add(list.get(i).getName());
            }
            // The tip names, in the order returned, go into a fresh adapter for each reply, so
            // suggestions from an earlier reply are dropped.
            ArrayAdapter<String> aAdapter = new ArrayAdapter<>(owner.getActivity(), R.layout.listview_inputtips_item_layout, listString);
            owner.searchEdit.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        }
    }
}
