/*
 * Routes every touch on the tag input to its gestureDetector; the detector's result decides
 * whether the touch is consumed or left to the view's default handling.
 */
package com.zendarel.ta.biz.widget;

import android.view.MotionEvent;
import android.view.View;

class TagInputTouchListener implements View.OnTouchListener {
    final TagGroup.TagView tagInput;
    final TagGroup tagGroup;

    TagInputTouchListener(TagGroup.TagView tagInput, TagGroup tagGroup) {
        this.tagInput = tagInput;
        this.tagGroup = tagGroup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return tagInput.gestureDetector.onTouchEvent(event);
    }
}
