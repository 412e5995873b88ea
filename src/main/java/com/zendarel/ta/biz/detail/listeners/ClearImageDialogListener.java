/*
 * Removes the quoted content from the publish fragment when the dialog's first option is picked:
 * quoteSegment becomes null and quoteLayout is hidden. Any other option does nothing.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.view.View;

/**
 * 移除引用的内容
 */
class ClearImageDialogListener implements DialogInterface.OnClickListener {

    final HiddenPublishFragment host;

    ClearImageDialogListener(HiddenPublishFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                host.quoteSegment = null;
                host.quoteLayout.setVisibility(View.GONE);
                break;
        }
    }
}
