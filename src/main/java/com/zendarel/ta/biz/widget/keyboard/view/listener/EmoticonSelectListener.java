package com.zendarel.ta.biz.widget.keyboard.view.listener;

import com.zendarel.ta.biz.widget.keyboard.model.Emoticon;

/**
 * Events of the emoticon grid.
 */
public interface EmoticonSelectListener {

    /** An emoticon was tapped. */
    void onEmoticonClick(Emoticon emoticon);

    /** An emoticon whose icon source is unknown must be drawn by the listener. */
    void onDisplayEmoticon(Emoticon emoticon);

    /** The grid switched to the emoticon set with this index. */
    void onKeyboardPageChanged(int pageId);
}
