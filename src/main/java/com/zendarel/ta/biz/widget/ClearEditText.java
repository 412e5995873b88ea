/*
 * An auto-complete text field that shows a clear icon at its right edge while it has focus and
 * holds text, and empties itself when that icon is tapped. init stores the icon and registers the
 * view as its own focus and text listener. onFocusChange and onTextChanged then toggle the icon,
 * and onTouchEvent checks whether a release falls inside the icon's horizontal band.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.zendarel.ta.R;

public class ClearEditText extends AutoCompleteTextView implements
		TextWatcher, View.OnFocusChangeListener {

	private Drawable clearDrawable;

    public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of the compound drawables is the right-hand one, so a drawable set in the layout
		// is reused; otherwise the default selector is loaded.
		clearDrawable = this.getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.ic_search_clear_selector);
		}
		// setCompoundDrawables draws with whatever bounds the drawable already has, so they are
		// set once here to its intrinsic size.
		clearDrawable
				.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
						clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is non-null only while the icon is shown, so taps in that area do
		// nothing when it is hidden.
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only x is tested: with width 400, right padding 10 and a 40 px icon, a release
				// at x between 350 and 390 clears the text.
				boolean touchable = event.getX() > (getWidth()
						- getPaddingRight() - clearDrawable.getIntrinsicWidth())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
                    this.setText("");
				}
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

    @Override
	public void onTextChanged(CharSequence sequence, int arg1, int arg2,
			int arg3) {
        setClearIconVisible(sequence.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

}
