/*
 * Opens EntityFragment for the followed entity in the tapped row, reading that entity from the
 * owning fragment's adapter.
 */
package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.FollowedEntityAdapter;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * 关注实体点击监听
 */
class FollowedEntityClickListener implements AdapterView.OnItemClickListener {

    final FollowedEntitiesFragment fragment;

    FollowedEntityClickListener(FollowedEntitiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // ListView positions include header rows, so they are subtracted to get the adapter index.
        // With one header, a tap at position 3 maps to entity 2.
        int headerViewCount = fragment.listView.getHeaderViewsCount();
        int position = i - headerViewCount;
        FollowedEntityAdapter adapter = (FollowedEntityAdapter) fragment.getAdapter();
        EntitySimpleProfile entity = adapter.getEntity(position);
        // Nothing opens when getEntity returns null for the computed index.
        if (entity != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_simple_profile", entity);
            ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), bundle);
        }
    }
}
