/*
 * Modal single-field input dialog with a dimmed backdrop, a title and one or two buttons. Callers
 * chain the setters, then call showWithMode, which picks the button layout and shows only when not
 * already showing and the activity is not finishing. Either button runs its optional listener and
 * then dismisses through dismissDialog, so the listener can still read getInputText. The dialog
 * watches its own EditText and warns with a toast once the cap set by setMaxLength is reached.
 */
package com.zendarel.ta.biz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.util.ToastUtils;

public class EditBoxDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private Activity activity;
    private TextView titleView;
    private EditText inputView;

    private Button leftButton;
    private Button rightButton;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Zero until setMaxLength is called, which keeps the toast in beforeTextChanged off and leaves
     * the field without a length filter.
     */
    private int maxLength;

    public enum ButtonMode {
        ONE_BUTTON, TWO_BUTTON;
    }

    public EditBoxDialog(Activity context, int defStyle) {
        super(context, defStyle);

        activity = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.edit_box);

        titleView = (TextView) findViewById(R.id.tv_title);
        inputView = (EditText) findViewById(R.id.edit_msg);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        leftClickListener = null;
        rightClickListener = null;
        inputView.addTextChangedListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public EditBoxDialog setHeaderText(String str) {
        titleView.setText(str);
        return this;
    }

    /**
     * Replaces every existing input filter on the field with a single LengthFilter, so the
     * EditText enforces the cap and the stored value only drives the warning.
     */
    public EditBoxDialog setMaxLength(int maxLen) {
        maxLength = maxLen;
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLen);
        inputView.setFilters(new InputFilter[]{lengthFilter});
        return this;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public EditBoxDialog setInputText(String text) {
        inputView.setText(text);
        return this;
    }

    public EditBoxDialog setLeftClickListener(View.OnClickListener l) {
        leftClickListener = l;
        return this;
    }

    public EditBoxDialog setRightClickListener(View.OnClickListener l) {
        rightClickListener = l;
        return this;
    }

    /**
     * Returns false and changes nothing when the dialog is already showing or the activity is
     * finishing.
     */
    public boolean showWithMode(ButtonMode mode) {
        boolean showed = false;
        if (!this.isShowing() && !activity.isFinishing()) {
            switch (mode) {
                // ONE_BUTTON hides only the left button; the right button stays, so its listener
                // is the single action.
                case ONE_BUTTON:
                    leftButton.setVisibility(View.GONE);
                    break;

                case TWO_BUTTON:
                    leftButton.setVisibility(View.VISIBLE);
                    break;
            }
            show();
            showed = true;
        }
        return showed;
    }

    /**
     * Dismiss failures are swallowed and still counted, so the result is true whenever the dialog
     * was showing at the call.
     */
    public boolean dismissDialog() {
        boolean dissmissed = false;
        if (this.isShowing()) {
            try {
                dismiss();
            } catch (Exception ex) {
            }
            dissmissed = true;
        }
        return dissmissed;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The listener runs before the dismiss, while the field still holds the typed text.
            case R.id.btn_left:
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Checked before the edit applies: with maxLength 10, the toast appears when the text
        // already holds 10 characters and another edit begins.
        if (maxLength > 0 && s.length() > maxLength - 1) {
            ToastUtils.show(activity, "您只能输入" + maxLength + "个字符");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
