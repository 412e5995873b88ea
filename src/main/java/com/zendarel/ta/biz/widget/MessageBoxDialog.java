/*
 * General alert dialog with optional title, message and text input plus one or two buttons.
 * Setters only store text or flags; showWithMode then decides visibility, hiding the title with
 * its divider and the message when their text is empty, and showing the input only after
 * setInputVisible(true), so all setters must run before showing. Button clicks run the optional
 * listener, then dismissDialog, which clears the three texts; cancel clears them too. The
 * input-visible flag, the input type and the button labels are not reset, so a reused instance
 * keeps them.
 */
package com.zendarel.ta.biz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.R;

public class MessageBoxDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private TextView titleView;
    private View titleLine;
    private TextView messageView;

    private EditText inputView;

    private Button leftButton;
    private Button rightButton;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private View inputLine;
    /**
     * Read only in showWithMode; stays set across dismissals until changed.
     */
    private boolean inputVisible = false;

    public enum MessageBoxButtonMode {
        ONE_BUTTON, TWO_BUTTON;
    }

    public MessageBoxDialog(Activity context, int defStyle) {
        super(context, defStyle);
        activity = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.message_box);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.line_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        inputView = (EditText) findViewById(R.id.et_content);
        inputLine = findViewById(R.id.line_content);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        leftClickListener = null;
        rightClickListener = null;
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Resizes the window when the soft keyboard opens, so the input field and buttons stay
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public MessageBoxDialog setHeaderText(String str) {
        titleView.setText(str);
        return this;
    }

    public MessageBoxDialog setMessage(String msg) {
        messageView.setText(msg);
        return this;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    /**
     * Takes an InputType constant, for example a password type, and applies it directly to the
     * field.
     */
    public MessageBoxDialog setInputType(int inputType) {
        inputView.setInputType(inputType);
        return this;
    }

    public MessageBoxDialog setInputVisible(boolean visible) {
        inputVisible = visible;
        return this;
    }

    public MessageBoxDialog setLeftClickListener(View.OnClickListener l) {
        leftClickListener = l;
        return this;
    }

    public MessageBoxDialog setRightClickListener(View.OnClickListener l) {
        rightClickListener = l;
        return this;
    }

    public MessageBoxDialog setRightText(String rightText) {
        rightButton.setText(rightText);
        return this;
    }

    public MessageBoxDialog setLeftText(String leftText) {
        leftButton.setText(leftText);
        return this;
    }

    /**
     * Returns false and changes nothing when already showing or when the activity is finishing.
     */
    public boolean showWithMode(MessageBoxButtonMode mode) {
        boolean showed = false;
        if (!this.isShowing() && !activity.isFinishing()) {
            switch (mode) {
                case ONE_BUTTON:
                    leftButton.setVisibility(View.GONE);
                    break;

                case TWO_BUTTON:
                    leftButton.setVisibility(View.VISIBLE);
                    break;
            }

            // Visibility is computed once here, so a title or message set after the dialog is
            // shown stays hidden if it was empty at show time.
            if (TextUtils.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.GONE);
                titleLine.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(messageView.getText())) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }

            if (inputVisible) {
                inputView.setVisibility(View.VISIBLE);
                inputLine.setVisibility(View.VISIBLE);
            } else {
                inputView.setVisibility(View.GONE);
                inputLine.setVisibility(View.GONE);
            }
            show();
            showed = true;
        }
        return showed;
    }

    /**
     * Texts are cleared only after dismiss succeeds; if dismiss throws, the clearing is skipped
     * but the method still reports true.
     */
    public boolean dismissDialog() {
        boolean dismissed = false;
        if (this.isShowing()) {
            try {
                dismiss();
                titleView.setText("");
                messageView.setText("");
                inputView.setText("");
            } catch (Exception ex) {
            }
            dismissed = true;
        }
        return dismissed;
    }

    @Override
    public void cancel() {
        // Captured before super.cancel, which dismisses the dialog, after which isShowing would be
        // false.
        boolean wasShowing = this.isShowing();
        super.cancel();
        // The back key and an outside tap end here, so the texts are cleared as on dismiss.
        if (wasShowing) {
            titleView.setText("");
            messageView.setText("");
            inputView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                // The listener runs before dismissDialog, so getInputText still returns the typed
                // text inside it.
                if (null != leftClickListener) {
                    leftClickListener.onClick(v);
                }
                dismissDialog();
                break;

            case R.id.btn_right:
                if (null != rightClickListener) {
                    rightClickListener.onClick(v);
                }
                dismissDialog();
                break;

            default:
                break;
        }
    }
}
