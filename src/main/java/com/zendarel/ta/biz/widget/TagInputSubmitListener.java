/*
 * Submit handler for a tag input: IME Done or an Enter key-down calls finishInput and consumes the
 * action; other actions, and the Enter key-up, return false.
 */
package com.zendarel.ta.biz.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TagInputSubmitListener implements TextView.OnEditorActionListener {
    final TagGroup.TagView tagInput;
    final TagGroup tagGroup;

    TagInputSubmitListener(TagGroup.TagView tagInput, TagGroup tagGroup) {
        this.tagInput = tagInput;
        this.tagGroup = tagGroup;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null when the action comes from the IME rather than a key, hence the null
        // check before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            tagInput.finishInput();
            return true;
        }

        return false;
    }
}
