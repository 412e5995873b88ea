/*
 * Global layout listener that compares root view height with the visible window frame to detect
 * the soft keyboard, calling a fragment hook only when keyboardHidden disagrees.
 */
package com.zendarel.ta.biz.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BaseFragment fragment;

    final View view;

    KeyboardLayoutListener(BaseFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Example: root 1920 with frame 0 to 1100 gives 820, reported as shown; frame 60 to 1920
        // gives 60, counted as hidden.
        int heightDiff = view.getRootView().getHeight()
                - (r.bottom - r.top);
        if (heightDiff < 100) {
            if (!fragment.keyboardHidden) {
                fragment.onKeyboardHidden();
            }
        } else {
            if (fragment.keyboardHidden) {
                fragment.onKeyboardShown(heightDiff);
            }
        }
    }
}
