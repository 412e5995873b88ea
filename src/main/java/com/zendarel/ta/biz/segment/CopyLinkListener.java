/*
 * Handles the browser's two-item dialog. Index 0 copies the page URL to the clipboard and shows a
 * toast; any other index does nothing.
 */
package com.zendarel.ta.biz.segment;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;

class CopyLinkListener implements DialogInterface.OnClickListener {
    private final BrowserFragment fragment;

    CopyLinkListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                String url = fragment.webView.getUrl();
                // Falls back to the fragment's argument URL when the WebView reports no URL (null
                // or empty), as before any page has started loading. Otherwise the current page,
                // after any redirects, is copied.
                if (TextUtils.isEmpty(url)) {
                    url = fragment.url;
                }
                DeviceUtils.copyToClipboard(fragment.getActivity(), url);
                ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.tips_copy_success));
                break;
            default:
                break;
        }
    }
}
