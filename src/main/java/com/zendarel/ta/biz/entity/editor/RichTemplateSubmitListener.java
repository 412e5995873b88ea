package com.zendarel.ta.biz.entity.editor;

import android.text.TextUtils;
import android.view.View;

/**
 * 图文模板界面点击确定
 *
 */
class RichTemplateSubmitListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;

    RichTemplateSubmitListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Cleared first, so a missing or empty editor leaves texts empty. It never holds
        // more than one entry.
        owner.texts.clear();
        if (owner.contentEdit != null
                && !TextUtils.isEmpty(owner.contentEdit.getText().toString()))
        {
            owner.texts.add(owner.contentEdit.getText().toString());
        }
        // The template is switched to "rich" before the panel is hidden.
        owner.switchTemplate("rich");
        owner.hideTemplatePanel();
    }
}
