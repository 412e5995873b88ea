/*
 * Shows a flat list of Friend rows with alphabetical section headers, an avatar, and a name that
 * includes the memo name when one is set. replaceItems swaps the list field by reference, and the
 * add and clear methods change it in place. No method here calls notifyDataSetChanged, so callers
 * refresh the view. A row's header appears only when the row is the first friend whose uppercased
 * sort letter equals its own.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends ListDataAdapter {

    /**
     * Used only to inflate row layouts.
     */
    private Context context = null;
    private List<Friend> friends = new ArrayList<Friend>(0);

    public FriendListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The raw List is stored by reference, so its elements must be Friend objects; null empties
     * the current list in place instead.
     */
    @Override
    public void replaceItems(List friends) {
        if(friends != null) {
            this.friends = friends;
        } else if(this.friends != null) {
            this.friends.clear();
        }
    }

    /**
     * Appends to the current list and recreates the list if it is null; null or empty input
     * changes nothing.
     */
    @Override
    public void addAllItems(List friends) {
        if(friends != null && !friends.isEmpty()) {
            if(this.friends == null) {
                this.friends = new ArrayList<Friend>();
            }
            this.friends.addAll(friends);
        }
    }

    /**
     * Null friends are ignored instead of being added.
     */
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
        // Read before any view work, so position must be inside the list.
        final Friend friend = friends.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_friend_item_layout, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
            holder.selectView = (ImageView) convertView.findViewById(R.id.btn_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: sortLetters "A", "A", "B". Row 1 finds position 0 and hides its header, while
        // row 2 finds position 2 and shows "B".
        final int section = getSortLetter(position);
        final int pos = getPositionForSection(section);
        if (position == pos) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(friend.sortLetters);
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        final String imgurl = ImageType.NORMAL.withImageType(friend.avatarURL);
        ImageLoader.getInstance().displayImage(imgurl, holder.avatarView, ImageOptions.getFadeOptions());
        // With a memo name the row reads as memo followed by the real name in brackets, e.g.
        // "Bob(Robert)".
        if(TextUtils.isEmpty(friend.memoName)) {
            holder.nameView.setText(friend.name);
        } else {
            holder.nameView.setText(String.format("%s(%s)", friend.memoName, friend.name));
        }
        return convertView;
    }


    /**
     * Cached views of one row, kept as the row's tag for reuse.
     */
    static final class ViewHolder {

        TextView catalogView;
        TextView nameView;
        ImageView avatarView;
        ImageView selectView;
    }
    
    /**
     * Char code of the first sortLetters character; sortLetters must be non-empty.
     */
    public int getSortLetter(int position) {
        return friends.get(position).sortLetters.charAt(0);
    }

    /**
     * Linear scan returning the first index whose uppercased first letter equals section, or -1
     * when none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
