package com.zendarel.ta.biz.entity.editor;

import android.view.View;

/**
 * 普通模板界面点击确定
 *
 */
class DefaultTemplateSubmitListener implements View.OnClickListener
{
    final PublishSegmentFragment owner;

    DefaultTemplateSubmitListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // The template is switched to "default" before the panel is hidden.
        owner.switchTemplate("default");
        owner.hideTemplatePanel();
    }
}
