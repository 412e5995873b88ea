/*
 * Editor action handler that finishes a tag input on IME Done or an Enter key-down and consumes
 * that action; every other action returns false for default handling.
 */
package com.zendarel.ta.biz.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TagInputEditorActionListener implements TextView.OnEditorActionListener {
    final TagGroup.TagView tagInput;

    TagInputEditorActionListener(TagGroup.TagView tagInput) {
        this.tagInput = tagInput;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
