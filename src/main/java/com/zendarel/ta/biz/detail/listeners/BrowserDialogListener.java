/*
 * Handles the two choices of a dialog about the attached web link. Option 0 opens the link in
 * BrowserActivity, using the url and content type of webLinkDigest. Option 1 drops the link and
 * hides its layout.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zendarel.ta.biz.activity.BrowserActivity;

/**
 * 链接项被选中
 */
class BrowserDialogListener implements DialogInterface.OnClickListener {

    final HiddenPublishFragment host;

    BrowserDialogListener(HiddenPublishFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Option 0 reads webLinkDigest, so the digest must still be set when this dialog is shown.
        if (which == 0) {
            Intent intent = new Intent(host.getActivity(), BrowserActivity.class);
            intent.putExtra("browser_url", host.webLinkDigest.url);
            intent.putExtra("browser_content_type", host.webLinkDigest.content_type);
            host.startActivity(intent);
        } else if (which == 1) {
            host.webLinkDigest = null;
            host.weblinkLayout.setVisibility(View.GONE);
        }
    }
}
