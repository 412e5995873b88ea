/*
 * Click handler that submits the TagGroup's pending tag input through submitTag.
 */
package com.zendarel.ta.biz.widget;

import android.view.View;

/**
 * TagGroup点击
 */
class TagGroupClickListener implements View.OnClickListener {
    final TagGroup tagGroup;

    TagGroupClickListener(TagGroup tagGroup) {
        this.tagGroup = tagGroup;
    }

    @Override
    public void onClick(View v) {
        tagGroup.submitTag();
    }
}
