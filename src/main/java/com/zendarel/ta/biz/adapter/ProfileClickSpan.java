/*
 * Entity link for an ApplyMergingHolder row: it holds an EntitySimpleProfile given at construction
 * rather than a message, and a tap passes that profile with the holder's current position to the
 * adapter's entity-click listener.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.ApplyMergingHolder;

class ProfileClickSpan extends ClickableSpan {
    final ApplyMergingHolder holder;


    final EntitySimpleProfile profile;


    ProfileClickSpan(ApplyMergingHolder holder, EntitySimpleProfile profile) {
        this.holder = holder;
        this.profile = profile;
    }


    @Override
    public void onClick(View v) {
        // No listener means the tap does nothing.
        if (holder.adapter.entityClickListener != null) {
            holder.adapter.entityClickListener.onEntityClick(v, holder.position, profile);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
