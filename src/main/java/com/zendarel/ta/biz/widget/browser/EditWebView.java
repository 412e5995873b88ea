/*
 * A BridgeWebView for editing page content. Its init also installs the bridge and chrome clients.
 * Each input connection it creates is an EditInputConnection that forwards typing to the page, and
 * scripts from the bridge run through BridgeUtils instead of loadUrl.
 */
package com.zendarel.ta.biz.widget.browser;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.zendarel.ta.common.bridge.BridgeUtils;

public class EditWebView extends BridgeWebView {

	public EditWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditWebView(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		// Runs from the superclass constructor, so the bridge exists before any input connection
		// calls callHandler.
		setupClients();
	}

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	// Each call creates a new connection with its own empty buffer.
    	InputConnection conn = new EditInputConnection(this, false);

        // No custom action label
        outAttrs.actionLabel = null;

        // plain text with no auto-complete and no auto-suggest
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;

        // "Next" action button
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;

        // Hint shown while the input is empty
        outAttrs.hintText = "输入..";

        return conn;
    }
    
	@Override
	public void execute(String script) {
		BridgeUtils.evaluateScript(this, script);
	}

}
