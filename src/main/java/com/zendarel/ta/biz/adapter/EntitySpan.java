/*
 * Clickable text span tied to one entity profile. A tap forwards the entity and its row's position
 * to the adapter's entityClickListener if one is set, and the span draws in the app default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class EntitySpan extends ClickableSpan {

	final EntityMsgAdapter.MsgHolder holder;
	final EntitySimpleProfile profile;


	EntitySpan(EntityMsgAdapter.MsgHolder holder, EntitySimpleProfile profile) {
		this.holder = holder;
		this.profile = profile;
	}

	@Override
	public void onClick(View widget) {
		if (holder.adapter.entityClickListener != null) {
			holder.adapter.entityClickListener.onEntityClick(widget, holder.position, profile);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
	}
}
