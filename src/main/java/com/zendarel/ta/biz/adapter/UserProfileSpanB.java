/*
 * Link for a user in a ReplyCommentHolder row: the UserSimpleProfile captured at construction is
 * passed with the holder's current position to the adapter's user-click listener on tap, and the
 * text takes the app's default color.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.ReplyCommentHolder;

class UserProfileSpanB extends ClickableSpan {
    final ReplyCommentHolder holder;


    final UserSimpleProfile profile;


    UserProfileSpanB(ReplyCommentHolder holder, UserSimpleProfile profile) {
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
