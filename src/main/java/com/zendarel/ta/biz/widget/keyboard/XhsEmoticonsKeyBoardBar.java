package com.zendarel.ta.biz.widget.keyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendarel.ta.biz.adapter.EmoticonGridAdapter;
import com.zendarel.ta.biz.widget.keyboard.model.Emoticon;
import com.zendarel.ta.biz.widget.keyboard.view.EmoticonsToolBarView;
import com.zendarel.ta.biz.widget.keyboard.view.listener.EmoticonSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment input bar: an emoticon switch, the text field and a send button, over a panel with the
 * emoticon grid and its toolbar. The switch toggles between the soft keyboard and the panel; a
 * tapped emoticon puts its text at the cursor.
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout implements View.OnClickListener {

    public interface KeyboardListener {
        /** The send button was pressed. */
        void onSend();

        /** Back was pressed while the emoticon panel was open. */
        void onCancel();
    }

    /** Grid of emoticons; its listener hears clicks after the text went into the input. */
    public static class EmoticonsView extends GridView {
        EmoticonSelectListener listener;

        public EmoticonsView(Context context) {
            super(context);
        }

        public void setListener(EmoticonSelectListener listener) {
            this.listener = listener;
        }
    }

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;

    private final ImageView switchButton;
    private final EditText editText;
    private final Button sendButton;
    private final LinearLayout panel;
    private final EmoticonsView emoticonsView;
    private final EmoticonsToolBarView toolbar;
    private final int itemHeight;
    private KeyboardListener keyboardListener;

    private final EmoticonSelectListener gridListener = new EmoticonSelectListener() {
        @Override
        public void onEmoticonClick(Emoticon emoticon) {
            if (emoticon.getContent() != null) {
                Editable text = editText.getText();
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                text.replace(Math.min(start, end), Math.max(start, end), emoticon.getContent());
            }
            if (emoticonsView.listener != null) {
                emoticonsView.listener.onEmoticonClick(emoticon);
            }
        }

        @Override
        public void onDisplayEmoticon(Emoticon emoticon) {
            if (emoticonsView.listener != null) {
                emoticonsView.listener.onDisplayEmoticon(emoticon);
            }
        }

        @Override
        public void onKeyboardPageChanged(int pageId) {
            if (emoticonsView.listener != null) {
                emoticonsView.listener.onKeyboardPageChanged(pageId);
            }
        }
    };

    public XhsEmoticonsKeyBoardBar(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        itemHeight = (int) (48 * density);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        switchButton = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke((int) density, 0xFF999999);
        switchButton.setBackgroundDrawable(circle);
        switchButton.setOnClickListener(this);
        row.addView(switchButton, new LayoutParams((int) (32 * density), (int) (32 * density)));
        editText = new EditText(context);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setMaxLines(4);
        editText.setOnClickListener(this);
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        editParams.leftMargin = pad;
        editParams.rightMargin = pad;
        row.addView(editText, editParams);
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(this);
        row.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setVisibility(GONE);
        emoticonsView = new EmoticonsView(context);
        emoticonsView.setNumColumns(COLUMNS);
        panel.addView(emoticonsView, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * ROWS));
        toolbar = new EmoticonsToolBarView(context);
        panel.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Fills the emoticon grid from icon paths; the first icon stands for the set in the toolbar.
     * An icon named by hex code points (e.g. "1f600.png") types that emoji, any other "[name]".
     */
    public void setEmoticonBuilder(List<String> iconPaths) {
        List<Emoticon> emoticons = new ArrayList<Emoticon>();
        for (String path : iconPaths) {
            emoticons.add(new Emoticon(1, path, textOf(path)));
        }
        EmoticonGridAdapter adapter = new EmoticonGridAdapter(getContext(), emoticons);
        adapter.setListener(gridListener);
        adapter.setItemHeight(itemHeight, itemHeight);
        emoticonsView.setAdapter(adapter);
        toolbar.clear();
        if (!iconPaths.isEmpty()) {
            toolbar.addItem(iconPaths.get(0));
        }
    }

    private static String textOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.indexOf('.') > 0) {
            name = name.substring(0, name.indexOf('.'));
        }
        StringBuilder text = new StringBuilder();
        try {
            for (String code : name.split("[_-]")) {
                text.appendCodePoint(Integer.parseInt(code, 16));
            }
            return text.toString();
        } catch (IllegalArgumentException e) {
            return "[" + name + "]";
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public View getSwitchButton() {
        return switchButton;
    }

    public EmoticonsToolBarView getEmoticonsToolbar() {
        return toolbar;
    }

    public EmoticonsView getEmoticonsView() {
        return emoticonsView;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /** Closes the panel and the soft keyboard. */
    public void reset() {
        panel.setVisibility(GONE);
        hideSoftInput();
        editText.clearFocus();
    }

    /** Focuses the text field and opens the soft keyboard. */
    public void showKeyboard() {
        panel.setVisibility(GONE);
        editText.requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            if (keyboardListener != null) {
                keyboardListener.onSend();
            }
        } else if (v == switchButton) {
            if (panel.getVisibility() == VISIBLE) {
                showKeyboard();
            } else {
                hideSoftInput();
                editText.requestFocus();
                panel.setVisibility(VISIBLE);
                gridListener.onKeyboardPageChanged(0);
            }
        } else if (v == editText) {
            panel.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && panel.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                reset();
                if (keyboardListener != null) {
                    keyboardListener.onCancel();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
