/*
 * Link for a user in a LikeHolder row: it holds a UserSimpleProfile given at construction, and a
 * tap passes that profile, not the message sender, with the holder's current position to the
 * user-click listener when set.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.LikeHolder;

class UserProfileSpan extends ClickableSpan {
    final LikeHolder holder;


    final UserSimpleProfile profile;


    UserProfileSpan(LikeHolder holder, UserSimpleProfile profile) {
        this.holder = holder;
        this.profile = profile;
    }


    @Override
    public void onClick(View v) {
        if (holder.adapter.userClickListener != null) {
            holder.adapter.userClickListener.onUserClick(v, holder.position, profile);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(holder.adapter.context.getResources().getColor(R.color.app_default_color));
    }
}
