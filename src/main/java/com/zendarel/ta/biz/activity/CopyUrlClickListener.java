/*
 * Handles the browser's menu dialog; only the first item, index 0, does anything, copying the page
 * URL to the clipboard and showing a success toast.
 */
package com.zendarel.ta.biz.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ToastUtils;

// 浏览器功能菜单点击事件
class CopyUrlClickListener implements DialogInterface.OnClickListener {

    final BrowserActivity activity;

    CopyUrlClickListener(final BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other item index falls through the switch and is ignored.
        switch (which) {
            case 0:
                // The web view's current URL follows navigation, so it is preferred; when it is
                // null or empty, the activity's url field is used instead.
                String url = activity.webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    url = activity.url;
                }
                DeviceUtils.copyToClipboard(activity, url);
                ToastUtils.show(activity, activity.getString(R.string.tips_copy_success));
                break;
        }
    }
}
