/*
 * Toggles a friend row's selection. It flips the select view's selected state, stores the new
 * state on the friend at the captured position in the adapter's list, then passes the friend to
 * the adapter's consumer if one is set.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.user.Friend;

class FriendClickListener implements View.OnClickListener {
    
    final FriendListAdapter2 outer;
    
    final FriendListAdapter2.FriendViewHolder holder;
    
    final int position;
    
    final Friend friend;
    
    FriendClickListener(FriendListAdapter2 outer, FriendListAdapter2.FriendViewHolder holder, int position, Friend friend) {
        this.outer = outer;
        this.holder = holder;
        this.position = position;
        this.friend = friend;
    }
    
    @Override
    public void onClick(View v) {
        holder.selectView.setSelected(!holder.selectView.isSelected());
        
        outer.friends.get(position).isSelected = holder.selectView.isSelected();
        
        if (outer.listener != null) {
            outer.listener.accept(friend);
        }
    }
}
