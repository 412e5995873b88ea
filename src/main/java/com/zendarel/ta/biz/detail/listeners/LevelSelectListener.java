/*
 * Maps a dialog choice to the request's sortWeight and shows the matching label in textView.
 * Because options 0 to 5 index into it, labels needs at least six entries.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

class LevelSelectListener implements DialogInterface.OnClickListener {

    final HiddenPublishFragment host;
    final TextView textView;
    final String[] labels;

    LevelSelectListener(HiddenPublishFragment host, TextView contentTv, String[] labels) {
        this.host = host;
        this.textView = contentTv;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only option 0 breaks the pattern, with weight 99; options 1 to 5 store their own
            // index. For example, choosing 3 sets sortWeight 3 and shows labels[3]. Indexes
            // outside 0 to 5 change neither the weight nor the text.
            case 0:
                host.request.sortWeight = 99;
                textView.setText(labels[0]);
                break;
            case 1:
                host.request.sortWeight = 1;
                textView.setText(labels[1]);
                break;
            case 2:
                host.request.sortWeight = 2;
                textView.setText(labels[2]);
                break;
            case 3:
                host.request.sortWeight = 3;
                textView.setText(labels[3]);
                break;
            case 4:
                host.request.sortWeight = 4;
                textView.setText(labels[4]);
                break;
            case 5:
                host.request.sortWeight = 5;
                textView.setText(labels[5]);
                break;
        }
    }
}
