/*
 * Backspace handling for an empty tag input, as a two-step delete: the first press checks the
 * group's last normal tag, unchecking any other checked tag; a second press, with that tag now
 * checked, removes it if deletion is enabled and the change listener's canDelete allows it, then
 * reports onDelete. When deletion is disabled the second press just unchecks it.
 */
package com.zendarel.ta.biz.widget;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class TagInputKeyListener implements View.OnKeyListener {
    final TagGroup.TagView tagInput;
    final TagGroup tagGroup;

    TagInputKeyListener(TagGroup.TagView tagInput, TagGroup tagGroup) {
        this.tagInput = tagInput;
        this.tagGroup = tagGroup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN
                && TextUtils.isEmpty(tagInput.getText().toString())) {

            // With no normal tag left, the key is not consumed and falls through to default
            // handling.
            TagGroup.TagView tagToSelect = tagInput.tagGroup.getLastNormalTag();
            if (tagToSelect != null) {
                if (tagToSelect.checked) {
                    if (tagInput.deleteEnabled) {
                        boolean allow = true;
                        if (tagInput.tagGroup.onTagChangeListener != null) {
                            allow = tagInput.tagGroup
                                    .onTagChangeListener.canDelete(tagInput.tagGroup, tagToSelect);
                        }
                        if (allow) {
                            // The view is removed before onDelete runs, so the listener sees the
                            // group without it.
                            tagInput.tagGroup.removeView(tagToSelect);
                            if (tagInput.tagGroup.onTagChangeListener != null) {
                                tagInput.tagGroup.onTagChangeListener.onDelete(
                                        tagInput.tagGroup, tagToSelect);
                            }
                        }
                    } else {
                        tagToSelect.setChecked(false);
                    }
                } else {
                    TagGroup.TagView theSelected = tagInput.tagGroup.getCheckedTag();
                    if (theSelected != null) {
                        theSelected.setChecked(false);
                    }
                    tagToSelect.setChecked(true);
                }
                return true;
            }
        }

        return false;
    }
}
