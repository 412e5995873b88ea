/*
 * Lists friend search results and reports a tap on a row to an OnFriendClickListener, together
 * with the Friend at that row. Each row carries a holder with its current position, and the shared
 * onClick uses that position to find the tapped friend. A friend marked isSelected is drawn
 * without an avatar and with its name in the pressed colour. The list is managed the same way as
 * in the other list adapters: it is replaced by reference, and the add and clear methods change it
 * in place.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchAdapter extends ListDataAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Receives the tapped row view and that row's friend, typed as UserSimpleProfile, which Friend
     * is assignable to.
     */
    public interface OnFriendClickListener {
        void onItemClick(View view, UserSimpleProfile profile);
    }
    /**
     * Optional; onClick does nothing when it is null.
     */
    private OnFriendClickListener listener;

    public void setListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaced by reference in replaceItems, so callers share this list.
     */
    private List<Friend> friends = new ArrayList<Friend>(0);

    public FriendSearchAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The raw List is stored as given, so its elements must be Friend objects; null empties the
     * current list in place.
     */
    @Override
    public void replaceItems(List items) {
        if(items != null) {
            this.friends = items;
        } else if(this.friends != null) {
            this.friends.clear();
        }
    }
    
    @Override
    public void addAllItems(List items) {
        // Null or empty input is ignored; a null list is recreated before appending.
        if(items != null && !items.isEmpty()) {
            if(this.friends == null) {
                this.friends = new ArrayList<Friend>();
            }
            this.friends.addAll(items);
        }
    }

    public void addFriend(Friend friend) {
        if(friend != null) {
            if(this.friends == null) {
                this.friends = new ArrayList<Friend>();
            }
            this.friends.add(friend);
        }
    }

    @Override
    public List<Friend> getItems() {
        return friends;
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    public Friend getFriend(int position) {
        return friends != null ? friends.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void addItem(Object item) {
        addFriend((Friend)item);
    }

    @Override
    public void clearItems() {
        if(friends != null) {
            friends.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Fetched before any view work, so position must be in range.
        final Friend friend = friends.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_friend_search_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
            convertView.setTag(holder);
            // The click listener is attached once at inflation; recycled rows keep it, and the
            // holder position updated below tells onClick which friend was tapped.
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because recycled rows move to other positions.
        holder.position = position;
        // Both branches set visibility and text colour, since a recycled row may still hold the
        // other state; a selected friend's avatar is not loaded at all.
        if(friend.isSelected) {
            holder.avatarView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.app_default_pressed_color));
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            final String imgurl = ImageType.NORMAL.withImageType(friend.avatarURL);
            ImageLoader.getInstance().displayImage(imgurl, holder.avatarView, ImageOptions.getFadeOptions());
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.nameView.setText(friend.name);
        return convertView;
    }


    static final class ViewHolder {

        int position;
        TextView nameView;
        ImageView avatarView;
    }

    /**
     * The tag is the row's ViewHolder. The friend is looked up by the position last bound to that
     * row, so it is whatever entry sits there at click time.
     */
    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder)v.getTag();
        if(holder != null) {
            Friend friend = getFriend(holder.position);
            if(listener != null) {
                listener.onItemClick(v, friend);
            }
        }
    }
}
