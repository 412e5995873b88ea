/*
 * Editor action handler for a tag input: IME Done, or an Enter key-down, ends the input when it is
 * available, announces the tag to the group's onTagChangeListener, and has the group append a new
 * input tag; when input is not available it only hides the soft keyboard. Either way the action is
 * consumed.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class TagInputDoneEditorListener implements TextView.OnEditorActionListener {
    final TagGroup.TagView tagInput;
    final TagGroup tagGroup;

    TagInputDoneEditorListener(TagGroup.TagView tagInput, TagGroup tagGroup) {
        this.tagInput = tagInput;
        this.tagGroup = tagGroup;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Only the key-down of Enter counts, so the matching key-up falls through and returns
        // false.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {

            if (tagInput.isInputAvailable()) {
                tagInput.endInput();
                if (tagInput.tagGroup.onTagChangeListener != null) {
                    tagInput.tagGroup.onTagChangeListener.onAppend(tagInput.tagGroup, tagInput);
                }
                tagInput.tagGroup.appendInputTag();
            } else {
                InputMethodManager imm = (InputMethodManager) tagInput.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
            }

            return true;
        }

        return false;
    }
}
