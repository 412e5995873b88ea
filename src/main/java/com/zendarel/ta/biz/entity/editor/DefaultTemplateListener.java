/*
 * Checks the default-template radio button and unchecks the rich one in the owner's content view.
 * Only the radio state changes here; the template switch happens in DefaultTemplateSubmitListener.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.RadioButton;

import com.zendarel.ta.R;

class DefaultTemplateListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;

    DefaultTemplateListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
    	((RadioButton) owner.contentView.findViewById(R.id.rb_tpl_rich)).setChecked(false);
		((RadioButton) owner.contentView.findViewById(R.id.rb_tpl_default)).setChecked(true);
    }
}
