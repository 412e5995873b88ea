/*
 * Dialog with a caller-chosen theme whose content is the given layout resource, set when the
 * dialog is created.
 */
package com.zendarel.ta.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class LayoutDialog extends Dialog {
    
    public LayoutDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        this.context = context;
        this.layoutId = layoutId;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
    
    Context context;
    int layoutId;
}
