/*
 * EditText that shows or hides its cursor in response to touches, keys and context-menu actions.
 * Tapping while text is selected alternately shows and hides the cursor, with selectionStart
 * remembering which state applies. A key that leaves no selection hides it, copy hides it, and the
 * input-method switch item is removed from the context menu.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义在点击屏幕是控制光标显示和隐藏
 * 
 */
public class MyTextView extends EditText {

	/**
	 * -1 means no remembered selection; otherwise it holds the selection start captured by the tap
	 * that showed the cursor.
	 */
	int selectionStart = -1;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MovementMethod getDefaultMovementMethod() {
		return super.getDefaultMovementMethod();
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		setCursorVisible(true);
		// The input-method switch item is swallowed: it returns false without reaching super.
		if (id == android.R.id.switchInputMethod) {
			setCursorVisible(false);
			return false;
		}
		boolean result = super.onTextContextMenuItem(id);
		if (id == android.R.id.copy) {
			setCursorVisible(false);
		}
		return result;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		if (isInputMethodTarget()) {
			// Do not show input method specific menu item
			menu.removeItem(android.R.id.switchInputMethod);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (hasSelection()) {
				// The first tap with a selection shows the cursor and remembers the start; the
				// next tap hides it and resets to -1.
				if (selectionStart == -1) {
					setCursorVisible(true);
					selectionStart = getSelectionStart();

				} else {
					setCursorVisible(false);
					selectionStart = -1;

				}

			}

			return ret;
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = super.onKeyDown(keyCode, event);

		// Any key that leaves no selection hides the cursor and resets the tap state.
		if (!hasSelection()) {
			setCursorVisible(false);
			selectionStart = -1;
		}
		return ret;
	}

}
