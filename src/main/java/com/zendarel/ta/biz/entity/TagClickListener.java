/*
 * Handles a tap on one tag: it forwards the tap to its TagGroup and refreshes the owner's label
 * list. When the tapped label is the selected one, it also drops the label filter and resets
 * segment paging.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.biz.widget.TagGroup;
import com.zendarel.ta.net.model.item.base.LabelProfile;

class TagClickListener implements View.OnClickListener {

    final EntityFragment owner;
    final TagGroup tagGroup;
    final TagGroup.TagView tagItem;
    final LabelProfile label;

    TagClickListener(EntityFragment entityFragment, TagGroup tagGroup, TagGroup.TagView tagItem, LabelProfile label) {

        this.owner = entityFragment;
        this.tagGroup = tagGroup;
        this.tagItem = tagItem;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        tagGroup.onTagClick(tagItem);
        // Reads from owner.tagGroup, which may differ from the group passed in.
        owner.labels = owner.tagGroup.getTags();
        if (owner.selectedLabel != null) {
            // Matched by labelId, so a second tap on the selected label clears it; any other tap
            // changes nothing more here.
            if (label.labelId == owner.selectedLabel.labelId) {
                owner.selectedLabel = null;
                owner.labelFilterOn = false;
                owner.tagGroup.setTags(owner.labels);
                // Clearing beforeSegments and setting hasMore back to true reset the owner's
                // paging state.
                owner.beforeSegments.clear();
                owner.hasMore = true;
            }
        }
    }
}
