/*
 * Feeds an expandable list view from one list of ContactItem entries, where a top-level row is
 * either a friend (kind 1, never expandable) or a group (any other kind), and a group's members
 * become its child rows. A tap on a group row's expand arrow reaches this adapter's onClick, which
 * passes the row position to the registered OnGroupExpandListener; expanding the list itself is
 * left to that listener. In selectable mode each row shows a check indicator built from the item's
 * visible and checked flags and each member's isSelected flag, and clearSelection resets those
 * flags. A friend row shows a letter header only when it is the first friend whose uppercased sort
 * letter matches its own.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ContactItem;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.Group;
import com.zendarel.ta.net.model.item.user.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of contacts. Item kind 1 is a friend (no children),
 * kind 2 is a group whose members are shown as children.
 */
public class ContactExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Used only to inflate the group and member row layouts.
     */
    private Context context;
    public interface OnGroupExpandListener {
        void onExpandClick(int postion);
    }
    /**
     * onClick calls this without a null check, so it has to be set before a group row's expand
     * arrow can be tapped.
     */
    private OnGroupExpandListener expandListener;
    /**
     * When false, every select indicator is hidden and the enabled state of rows is not touched.
     */
    private boolean selectable = false;
    
    /**
     * The same list object is shared with callers: setItems stores the passed reference and
     * getItems returns it, so outside edits appear on the next redraw.
     */
    private List<ContactItem> items = new ArrayList<ContactItem>();

    public ContactExpandableAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;
    }

    public void setExpandListener(OnGroupExpandListener mListener) {
        expandListener = mListener;
    }

    /**
     * A non-null list is adopted by reference, and null empties the current list in place. Nothing
     * here calls notifyDataSetChanged, so the caller must do that.
     */
    public void setItems(List<ContactItem> items) {
        if(items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
    }

    /**
     * Clears checked on every friend and group entry and isSelected on each member of a group; an
     * entry of any other kind is skipped. Rows change only after the list is redrawn.
     */
    public void clearSelection(){
        if(items != null) {
            for(ContactItem item : items) {
                if(item.kind == 1){
                    item.checked = false;
                } else if(item.kind == 2) {
                    item.checked = false;
                    List<GroupMember> gmembers = item.group.members;
                    if(gmembers != null && gmembers.size() > 0) {
                        for(GroupMember gmbr : gmembers) {
                            gmbr.isSelected = false;
                        }
                    }
                }
            }
        }
    }

    public List<ContactItem> getItems() {
        return items;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any kind other than 1 counts as a group here, so item.group must be non-null for such
        // entries; a null member list gives zero children.
        ContactItem item = items.get(groupPosition);
        if (item.kind == 1) {
            return 0;
        } else {
            return item.group.members != null ? item.group.members.size(): 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Typed accessor behind getGroup; a position outside the list throws from List.get.
     */
    public ContactItem getGroupItem(int groupPosition) {
        return items != null ? items.get(groupPosition): null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    /**
     * Returns null for a friend; for a group, childPosition must be inside its member list.
     */
    public GroupMember getChildItem(int groupPosition, int childPosition) {
        final ContactItem item = items.get(groupPosition);
        if (item.kind == 1) {
            return null;
        } else {
            return item.group.members != null ? item.group.members.get(childPosition): null;
        }
    }

    /**
     * IDs are plain positions, matching hasStableIds returning false, so an ID changes whenever
     * the list changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The new holder goes onto both the row and the expand arrow, so onClick can recover the
        // row position from the clicked arrow alone.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_expandable_group_item_layout, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            groupViewHolder.selectView = (ImageView) convertView.findViewById(R.id.btn_select);
            groupViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_gavatar);
            groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            groupViewHolder.expandView = (ImageView) convertView.findViewById(R.id.tv_expand_sign);
            convertView.setTag(groupViewHolder);
            groupViewHolder.expandView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Set on every bind because recycled rows move to other positions, and onClick reads this
        // value.
        groupViewHolder.position = groupPosition;
        final ContactItem item = items.get(groupPosition);
        if (item.kind == 1) {
            Friend friend = item.friend;
            groupViewHolder.catalogView.setVisibility(View.VISIBLE);
            groupViewHolder.nameView.setText(friend.name);
            groupViewHolder.expandView.setVisibility(View.GONE);
            String imgurl = ImageType.NORMAL.withImageType(friend.avatarURL);
            ImageLoader.getInstance().displayImage(imgurl, groupViewHolder.avatarView, ImageOptions.getFadeOptions());
            // Example: friends at 0 "A", 1 "A", 2 "B". Row 1 finds position 0 and hides its
            // header, while row 2 finds position 2 and shows "B".
            int section = getSortLetter(groupPosition);
            if (groupPosition == getPositionForSection(section)) {
                groupViewHolder.catalogView.setVisibility(View.VISIBLE);
                groupViewHolder.catalogView.setText(item.friend.sortLetters);
            } else {
                groupViewHolder.catalogView.setVisibility(View.GONE);
            }
        } else {
            // item.group is the wrapper that also holds the member list; the inner group supplies
            // the name and avatar.
            Group group = item.group.group;
            groupViewHolder.catalogView.setVisibility(View.GONE);
            groupViewHolder.nameView.setText(group.name);
            String imgurl = ImageType.NORMAL.withImageType(group.avatarURL);
            ImageLoader.getInstance().displayImage(imgurl, groupViewHolder.avatarView, ImageOptions.getFadeOptions());
            groupViewHolder.expandView.setVisibility(View.VISIBLE);
            // Only group rows attach the adapter as the arrow's listener; friend rows hide the
            // arrow.
            groupViewHolder.expandView.setOnClickListener(this);
            // The arrow icon follows the expanded state the list view passes in.
            if (isExpanded) {
                groupViewHolder.expandView.setImageResource(R.drawable.ic_disclosure_up);
            } else {
                groupViewHolder.expandView.setImageResource(R.drawable.ic_disclosure_down);
            }
        }
        if(selectable) {
            groupViewHolder.selectView.setVisibility(View.VISIBLE);
            // A not-visible item is drawn pre-checked on a disabled row, so it cannot be toggled.
            // Both branches set the enabled flag because recycled rows carry over the previous
            // state.
            if(!item.visible) {
                convertView.setEnabled(false);
                groupViewHolder.selectView.setBackgroundResource(R.drawable.ic_pre_check_on);
            } else {
                convertView.setEnabled(true);
                if(item.checked) {
                    groupViewHolder.selectView.setBackgroundResource(R.drawable.ic_check_on);
                } else {
                    groupViewHolder.selectView.setBackgroundResource(R.drawable.ic_radiobutton_false);
                }
            }
        } else {
            groupViewHolder.selectView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached views of a group row, stored as the row's tag; position is the last group position
     * bound to it.
     */
    static final class GroupViewHolder {

        public int position;
        TextView catalogView;
        ImageView selectView;
        ImageView avatarView;
        TextView nameView;
        ImageView expandView;
    }

    /**
     * Child rows are bound only when the parent's kind is 2; for any other kind the view is
     * returned as inflated or recycled.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_expandable_member_item_layout, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.selectView = (ImageView) convertView.findViewById(R.id.btn_select);
            childViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
            childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(childViewHolder);
        }
        // Read back from the tag on both paths, so new and recycled views are handled alike.
        childViewHolder = (ChildViewHolder) convertView.getTag();
        final ContactItem item = items.get(groupPosition);
        if (item.kind == 2) {
            GroupMember member = item.group.members.get(childPosition);
            if (member != null) {
                childViewHolder.nameView.setText(member.name);
                String imgurl = ImageType.NORMAL.withImageType(member.avatarURL);
                ImageLoader.getInstance().displayImage(imgurl, childViewHolder.avatarView, ImageOptions.getFadeOptions());
            }
            if(selectable) {
                childViewHolder.selectView.setVisibility(View.VISIBLE);
                // A member shows as checked when its whole group is checked or it is selected on
                // its own. Checking a group therefore marks every member without changing their
                // isSelected flags.
                if(item.checked || member.isSelected) {
                    childViewHolder.selectView.setBackgroundResource(R.drawable.ic_check_on);
                } else {
                    childViewHolder.selectView.setBackgroundResource(R.drawable.ic_radiobutton_false);
                }
            } else {
                childViewHolder.selectView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static final class ChildViewHolder {
        
        ImageView selectView;
        ImageView avatarView;
        TextView nameView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the char code of the first sortLetters character. It reads item.friend directly, so
     * it fits only friend entries whose sortLetters are non-empty.
     */
    public int getSortLetter(int position) {
        return items.get(position).friend.sortLetters.charAt(0);
    }

    /**
     * Linear scan for the first non-group entry whose uppercased sort string starts with the given
     * char code; returns -1 when nothing matches. Each non-kind-2 entry must carry a friend with
     * non-empty sortLetters.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getGroupCount(); i++) {
            if (items.get(i).kind != 2) {
                String sortStr = items.get(i).friend.sortLetters;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only expand arrows register this listener. Their tag is the row's GroupViewHolder, whose
     * position holds the last group bound to that row.
     */
    @Override
    public void onClick(View v) {
        GroupViewHolder holder = (GroupViewHolder) v.getTag();
        expandListener.onExpandClick(holder.position);
    }
}
