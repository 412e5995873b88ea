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
        // The type is set before refreshTemplate so the refresh sees "default".
        owner.switchTemplate("default");
        owner.hideTemplatePanel();
    }
}
