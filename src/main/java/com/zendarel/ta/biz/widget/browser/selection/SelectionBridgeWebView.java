package com.zendarel.ta.biz.widget.browser.selection;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;

import com.zendarel.ta.biz.widget.browser.BridgeWebView;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * BridgeWebView whose text selection menu offers copy, share and search; the chosen action gets
 * the selected text through the SelectionListener (read from the page, API 19 and later).
 */
public class SelectionBridgeWebView extends BridgeWebView {

    public interface SelectionListener {
        void copyText(String text);

        void shareText(String text);

        void searchText(String text);

        void shareLink();
    }

    private static final int ITEM_COPY = 1;
    private static final int ITEM_SHARE = 2;
    private static final int ITEM_SEARCH = 3;

    private SelectionListener selectionListener;
    private ActionMode actionMode;

    public SelectionBridgeWebView(Context context) {
        super(context);
    }

    public SelectionBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /** Hands the shown page to the listener, to be published as a link. */
    public void refresh() {
        selectionListener.shareLink();
    }

    /** Closes the selection menu, if open. */
    public void endSelection() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(new SelectionCallback(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(new SelectionCallback(callback), type);
    }

    /** Reads the selection from the page, then closes the menu and hands the text on. */
    private void deliverSelection(final int item, final ActionMode mode) {
        if (selectionListener == null || Build.VERSION.SDK_INT < 19) {
            mode.finish();
            return;
        }
        evaluateJavascript("(function(){return window.getSelection().toString();})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                String text;
                try {
                    Object parsed = new JSONTokener(value).nextValue();
                    text = parsed instanceof String ? (String) parsed : null;
                } catch (JSONException e) {
                    text = null;
                }
                mode.finish();
                if (text == null || text.length() == 0 || selectionListener == null) {
                    return;
                }
                if (item == ITEM_COPY) {
                    selectionListener.copyText(text);
                } else if (item == ITEM_SHARE) {
                    selectionListener.shareText(text);
                } else {
                    selectionListener.searchText(text);
                }
            }
        });
    }

    /** Replaces the platform's selection menu items with copy, share and search. */
    private class SelectionCallback implements ActionMode.Callback {
        private final ActionMode.Callback wrapped;

        SelectionCallback(ActionMode.Callback wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            menu.clear();
            menu.add(Menu.NONE, ITEM_COPY, 0, "复制");
            menu.add(Menu.NONE, ITEM_SHARE, 1, "分享");
            menu.add(Menu.NONE, ITEM_SEARCH, 2, "搜索");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            deliverSelection(item.getItemId(), mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            if (wrapped != null) {
                wrapped.onDestroyActionMode(mode);
            }
        }
    }
}
