/*
 * Receives the text-selection actions from the browser's web view and turns each into an app
 * action: copying to the system clipboard, opening a publish screen with the text, searching, or
 * sharing the current link. Search and share-link both dismiss the activity's popup dialog and
 * then call its shareLink.
 */
package com.zendarel.ta.biz.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.biz.entity.editor.PublishSegmentFragment;
import com.zendarel.ta.biz.widget.browser.selection.SelectionBridgeWebView;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.lib.util.search.SearchEngine;

// 浏览器文字选择事件
class BrowserSelectionListener implements SelectionBridgeWebView.SelectionListener {

    final BrowserActivity activity;

    BrowserSelectionListener(final BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void copyText(String text) {
        // The clipboard service is looked up from the activity on each copy; the clip label is a
        // fixed string, and only the text is what gets pasted.
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("simple text", text));
        ToastUtils.show(activity, "复制成功");
    }

    @Override
    public void shareText(String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        // The profile is added only when the activity has one, so the publish screen may receive
        // the text alone.
        if (activity.profile != null) {
            args.putParcelable("entity_simple_profile", activity.profile);
        }
        ActivityLauncher.open(activity, PublishSegmentFragment.class.getName(), args);
    }

    @Override
    public void searchText(String text) {
        // The search runs in the activity's own web view; afterwards the popup is dismissed and
        // shareLink runs, the same two steps as the share-link action.
        SearchEngine.search(text, activity.webView, 5);
        activity.getPopupDialog().dismiss();
        activity.shareLink();
    }

    @Override
    public void shareLink() {
        activity.getPopupDialog().dismiss();
        activity.shareLink();
    }
}
