/*
 * Relays keyboard input from the IME to an editable page in an EditWebView by calling bridge
 * handlers instead of editing text locally. Committed text is appended to a local buffer and sent
 * as insertText. On API 18, finishing composition with a non-empty buffer clears it and sends a
 * backspace. A single backspace on API 14 and up is sent as DEL key events.
 */
package com.zendarel.ta.biz.widget.browser;

import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.zendarel.ta.lib.util.AsciiValidator;
import com.zendarel.ta.lib.util.DeviceUtils;

public class EditInputConnection  extends BaseInputConnection {
	private EditWebView webView;
    public static CharSequence separator = "/";
    SpannableStringBuilder editable = null;
    
	public EditInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		
        // The target view must be an EditWebView, or this cast throws.
        this.webView = (EditWebView)targetView;
	}
	
    @Override
    public Editable getEditable() {
		// The buffer only accumulates committed text. On API 18 it is cleared when composition
		// finishes with buffered text.
		if (editable == null){
	        editable = (SpannableStringBuilder)Editable.Factory.getInstance().newEditable("");
    }
		return editable;
    }
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		this.getEditable().append(text);
		
        if (Build.VERSION.SDK_INT >= 19) {
        	// From API 19, text of two or more characters is always sent, and a single character
        	// only under the condition below; below 19, everything is sent.
        	if (text.toString().length() > 1) {
        		webView.callHandler("insertText", text.toString(), null);
        	} else if (!AsciiValidator.isAsciiText(text.toString()) || DeviceUtils.hasSmartBar()) {
        		// single ASCII characters are only sent when the device has a smart bar
        		webView.callHandler("insertText", text.toString(), null);
        	}
        } else {
        	webView.callHandler("insertText", text.toString(), null);
        }

		// Reports success whether or not the text was sent to the page.
		return true;
	}

	@Override
	public boolean finishComposingText() {
    	boolean hasContent = false;
    	
    	if (Build.VERSION.SDK_INT == 18) { //compat 4.3
        	Editable eb = this.getEditable();
        	
        	if (eb != null && eb.length() > 0) {
        		hasContent = true;
        	}
    	}
    	
    	// The buffer is checked before the platform finishes composition; the clearing and the
    	// backspace run only afterwards.
    	boolean res = super.finishComposingText();
    	
    	if (hasContent) {
            this.getEditable().clear();
            webView.callHandler("backspace", null, null);
    	}
	    
		return res;
	}
	
	@Override
	public boolean deleteSurroundingText (int leftLength, int rightLength) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH 
			&& leftLength == 1 && rightLength == 0) {
		    // The key-up is sent only if the key-down succeeds, and the result is true only when
		    // both succeed.
		    return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) 
				    && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		
		// Every other deletion is left to BaseInputConnection.
		boolean res = super.deleteSurroundingText(leftLength, rightLength);
		
		return res;
	}

}
