/*
 * Backs a grid of friends shown as a thumbnail avatar and name in insertion order; entries
 * carrying bindedUIData are action cells rather than friends. Data enters through replaceItems,
 * addAllItems or addFriend, and getCount, getItem and getView read it from the one list. Delete
 * mode adds a delete badge to ordinary friend cells, and switching the mode redraws the grid. Two
 * view types keep action cells and friend cells from sharing recycled views.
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
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.Friend;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能:用于显示好友的头像和名称信息，列表无排序
 */
public class FriendGridAdapter extends ListDataAdapter {
    
    //////////////////////////////////////////////////////////////////////////////////
    // 													Fields
    //////////////////////////////////////////////////////////////////////////////////
    
    // - data
    
    private List<Friend> friends = new ArrayList<>(0);
    
    // - view
    
    private final Context context;
    
    /**
     * False by default, so cells have no delete badge until setDeleteMode(true) is called.
     */
    private boolean deleteMode = false;
    
    //////////////////////////////////////////////////////////////////////////////////
    // 													Inherited Methods
    //////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void addItem(Object item) {
        // The cast is unchecked, so items must be Friend objects; null is ignored by addFriend.
        this.addFriend((Friend) item);
    }
    
    @Override
    public Object getItem(int position) {
        return this.getFriend(position);
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // 														Constructor
    //////////////////////////////////////////////////////////////////////////////////
    
    public FriendGridAdapter(Context context) {
        this.context = context;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // 														Methods
    //////////////////////////////////////////////////////////////////////////////////
    
    /**
     * 设置删除状态 true表示有删除按钮，false表示没有删除按钮
     */
    public void setDeleteMode(boolean deleteMode) {
        // Notifies only on an actual change, so repeated calls with the same value cause no
        // redraw.
        if (deleteMode != this.deleteMode) {
            this.deleteMode = deleteMode;
            this.notifyDataSetChanged();
        }
    }
    
    public boolean isDeleteMode() {
        return this.deleteMode;
    }
    
    @Override
    public void replaceItems(List friends) {
        if (friends != null) {
            // Keeps the caller's list by reference; a null argument empties the held list. Unlike
            // setDeleteMode, this and the add methods do not call notifyDataSetChanged themselves.
            this.friends = friends;
        } else if (this.friends != null) {
            this.friends.clear();
        }
    }
    
    /**
     * 追加列表中的所有对象
     */
    @Override
    public void addAllItems(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }
        // Inserting at the current size is the same as appending at the end.
        this.friends.addAll(this.friends.size(), list);
    }
    
    /**
     * 添加对象
     */
    public void addFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }
        this.friends.add(friend);
    }
    
    @Override
    public List<Friend> getItems() {
        return this.friends;
    }
    
    @Override
    public int getCount() {
        return this.friends != null ? this.friends.size() : 0;
    }
    
    @Override
    public void clearItems() {
        if (this.friends != null) {
            this.friends.clear();
        }
    }
    
    public Friend getFriend(int position) {
        // Returns null only when the list is null; an out-of-range index throws.
        return this.friends != null ? this.friends.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // A friend without bindedUIData is type 0 and an action cell is type 1, matching the two
        // types declared below.
        return this.friends.get(position).bindedUIData == null ? 0 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must stay 2, because getItemViewType returns 0 or 1 and the framework expects each type
        // to be below this count.
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FriendGridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_icon_name_item_layout, null);
            holder = new FriendGridViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_del);
            convertView.setTag(holder);
        } else {
            holder = (FriendGridViewHolder) convertView.getTag();
        }
        Friend friend = this.friends.get(position);
        // Each branch sets the visibility of every view it uses, so a recycled cell keeps no
        // visibility from its previous item.
        if (friend.bindedUIData == null) {
            ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(friend.avatarURL), holder.iconView, ImageOptions.getFadeOptions());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            if (friend.name != null) {
                holder.nameView.setText(friend.name);
            } else {
                // Clears the text for a null name so a recycled cell does not keep the previous
                // friend's name.
                holder.nameView.setText("");
            }
            if (this.deleteMode) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            // Action cells never show the delete badge. Value 1 shows the add icon, 2 the delete
            // icon, and any other value hides both icon and name. For 1 and 2 the name is
            // INVISIBLE rather than GONE, so it still takes its space in the layout.
            IntValue value = friend.bindedUIData;
            // 1 为添加，2 为删除
            if (value.value == 1) {
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_add_user_selector);
            } else if (value.value == 2) {
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_del_user_selector);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // 														Holder
    //////////////////////////////////////////////////////////////////////////////////
    
    static class FriendGridViewHolder {
        
        ImageView iconView;
        
        TextView nameView;
        
        ImageView deleteIcon;
    }
}
