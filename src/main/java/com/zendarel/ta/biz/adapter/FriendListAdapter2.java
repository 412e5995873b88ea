/*
 * Backs a friend list grouped by the first character of each friend's sortLetters. Each row shows
 * a letter header at the first row of its group, the avatar, the name with an optional memo name,
 * and a selection mark. FriendClickListener shares the list: it writes each row's new selected
 * state back into it and forwards the friend to the ItemConsumer. Section lookups compare
 * character codes and scan from the start, so each group's rows must be adjacent for its header to
 * appear.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.Friend;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能:用于显示好友头像,名称以及是否选中的状态信息,按首字母分组
 */
public class FriendListAdapter2 extends ListDataAdapter implements SectionIndexer {
    
    //////////////////////////////////////////////////////////////////////////////////
    // 													Fields
    //////////////////////////////////////////////////////////////////////////////////
    
    // - data
    
    List<Friend> friends = new ArrayList<>(0);
    
    // - view
    
    private Context context;
    
    /**
     * Read only when a row is first inflated: true makes the select view visible, false leaves the
     * layout's own visibility.
     */
    private boolean showCheckbox;
    
    // - consumer
    
    ItemConsumer<Friend> listener;
    
    //////////////////////////////////////////////////////////////////////////////////
    // 													Inherited Methods
    //////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void addItem(Object item) {
        this.addFriend((Friend) item);
    }
    
    @Override
    public Object getItem(int position) {
        return this.getFriend(position);
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // 														Constructor
    //////////////////////////////////////////////////////////////////////////////////
    
    /**
     * 构造函数
     *
     * @param context    上下文
     * @param showCheckbox 是否选择功能 true -> 表示显示 false --> 不显示
     * @param listener 点击监听器
     */
    public FriendListAdapter2(Context context, boolean showCheckbox, ItemConsumer<Friend> listener) {
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.listener = listener;
    }
    
    @Override
    public void replaceItems(List friends) {
        if (friends != null) {
            // Keeps the caller's list by reference, so it also becomes the list the click
            // listeners update; null empties the held list.
            this.friends = friends;
        } else if (this.friends != null) {
            this.friends.clear();
        }
    }
    
    /**
     * 追加列表中的所有对象
     *
     * @param list 列表信息
     */
    @Override
    public void addAllItems(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }
        // Appends in the given order, so headers still appear once per group only if the combined
        // list stays grouped by first sort letter.
        this.friends.addAll(list);
    }
    
    /**
     * 添加一个对象 此方法仅仅作为添加而不会覆盖
     *
     * @param friend 对象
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
    
    public Friend getFriend(int position) {
        // Returns null only when the list is null; an out-of-range index throws.
        return this.friends != null ? this.friends.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public void clearItems() {
        if (this.friends != null) {
            this.friends.clear();
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Friend friend = this.friends.get(position);
        FriendViewHolder holder;
        if (convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_friend_item_layout, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
            holder.selectView = (ImageView) convertView.findViewById(R.id.btn_select);
            // Only sets VISIBLE, and only for new rows; recycled rows keep the visibility they
            // were given when inflated.
            if (this.showCheckbox) {
                holder.selectView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        // 根据position获取首字母的Char ascii值
        int section = getSectionForPosition(position);
        
        // 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(friend.sortLetters);
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        // A friend marked not clickable gets a disabled row and a pre-checked mark whatever
        // isSelected says. Clickable friends show checked or unchecked from isSelected.
        if (!friend.clickable) {
            convertView.setEnabled(false);
            holder.selectView.setBackgroundResource(R.drawable.ic_pre_check_on);
        } else {
            convertView.setEnabled(true);
            if (friend.isSelected) {
                holder.selectView.setBackgroundResource(R.drawable.ic_check_on);
            } else {
                holder.selectView.setBackgroundResource(R.drawable.ic_radiobutton_false);
            }
        }
        // A fresh listener is set on every bind, so a click toggles the friend and position this
        // row shows now, not the ones it held before recycling.
        convertView.setOnClickListener(new FriendClickListener(this, holder, position, friend));
        ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(friend.avatarURL), holder.avatarView, ImageOptions.getFadeOptions());
        holder.selectView.setSelected(friend.isSelected);
        // An empty or null memo name falls back to the plain name.
        if (TextUtils.isEmpty(friend.memoName)) {
            holder.nameView.setText(friend.name);
        } else {
            holder.nameView.setText(String.format("%s(%s)", friend.memoName, friend.name));
        }
        return convertView;
    }
    
    @Override
    public Object[] getSections() {
        // No section array is provided; sections here are the character codes handled by the two
        // methods below.
        return null;
    }
    
    @Override
    public int getPositionForSection(int section) {
        // Scans from the start and returns the first row whose uppercased first sort letter equals
        // the code, or -1 if none matches. Each call costs a pass over the list.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        // Every friend needs a non-empty sortLetters, since charAt(0) is read unconditionally.
        return friends.get(position).sortLetters.charAt(0);
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // 														Holder
    //////////////////////////////////////////////////////////////////////////////////
    
    static final class FriendViewHolder {
        
        TextView catalogView;
        
        TextView nameView;
        
        ImageView avatarView;
        
        ImageView selectView;
    }
}
