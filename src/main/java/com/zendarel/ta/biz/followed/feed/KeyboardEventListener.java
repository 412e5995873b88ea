/*
 * Receives emoticon keyboard events for SegmentDetailFragment; all three callbacks, for a click, a
 * display and a page change, have empty bodies, so none of these events has an effect here.
 */
package com.zendarel.ta.biz.followed.feed;

import com.zendarel.ta.biz.widget.keyboard.model.Emoticon;
import com.zendarel.ta.biz.widget.keyboard.view.listener.EmoticonSelectListener;

class KeyboardEventListener implements EmoticonSelectListener {
    final SegmentDetailFragment fragment;

    KeyboardEventListener(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onEmoticonClick(Emoticon emoticon) {
    }

    public void onDisplayEmoticon(Emoticon emoticon) {
    }

    public void onKeyboardPageChanged(int pageId) {
    }
}
