/*
 * Watcher on a tag input: any edit unchecks the group's checked tag, and after an edit a text
 * longer than the group's maxTagLength loses its last character, with the cursor moved to the end.
 */
package com.zendarel.ta.biz.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

class TagInputTextWatcher implements TextWatcher {
    final TagGroup.TagView tagInput;
    final TagGroup tagGroup;

    TagInputTextWatcher(TagGroup.TagView tagInput, TagGroup tagGroup) {
        this.tagInput = tagInput;
        this.tagGroup = tagGroup;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TagGroup.TagView theSelected =
                tagInput.tagGroup.getCheckedTag();
        if (theSelected != null) {
            theSelected.setChecked(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > tagInput.tagGroup.maxTagLength) {
            // Removes one character: with maxTagLength 10, typing an eleventh character trims the
            // text back to 10.
            tagInput.setText(s.toString().substring(0, s.length() - 1));
            Selection.setSelection((Editable) tagInput.getText(), tagInput.getText().length());
        }
    }
}
