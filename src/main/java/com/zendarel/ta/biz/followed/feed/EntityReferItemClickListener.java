/*
 * Opens the publish page for the entity tapped in EntityReferFragment's list, quoting that
 * fragment's segment. Taps on header rows are ignored, and any other position is shifted down by
 * the header count before the adapter lookup.
 */
package com.zendarel.ta.biz.followed.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

class EntityReferItemClickListener implements AdapterView.OnItemClickListener {
    final EntityReferFragment fragment;

    EntityReferItemClickListener(EntityReferFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the search-bar header. For example, with one header, position 1
        // maps to entity 0. Positions inside the header are ignored.
        if (position < fragment.listView.getHeaderViewsCount()) {
            return;
        }
        position = position >= fragment.listView.getHeaderViewsCount() ? position
                - fragment.listView.getHeaderViewsCount() : position;
        // Storing the choice on the fragment sets the same field that onActivityResult sets for an
        // entity chosen through search.
        fragment.selectedEntity = fragment.resetState().getEntity(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_simple_profile", fragment.selectedEntity);
        bundle.putParcelable("quote_segment_profile", fragment.segmentProfile);
        ActivityLauncher.open(fragment.getActivity(), PublishSegmentFragment.class.getName(), bundle);
    }
}
