/*
 * Lists groups, each with an avatar, a name and a horizontal strip of member avatars, and turns
 * taps into callbacks. A tap on the group header reports the group and its members, and a tap on a
 * member avatar reports that member. One onClick serves both and tells them apart by view id; the
 * data to report travels in view tags set while binding. The member strip is emptied and rebuilt
 * with new image views on every bind.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.Group;
import com.zendarel.ta.net.model.item.user.GroupMember;
import com.zendarel.ta.net.model.item.user.GroupWithMembers;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends ListDataAdapter implements View.OnClickListener {

    /**
     * Receives the header view, the group and its member list, which may be null.
     */
    public interface OnGroupClickListener {
        void onGroupClick(View view, Group group, ArrayList<GroupMember> members);
    }
    private OnGroupClickListener groupListener;

    public interface OnMemberClickListener {
        void onMemberClick(View view, GroupMember member);
    }
    private OnMemberClickListener memberListener;

    private final Context context;
    /**
     * Shared with callers by reference through replaceItems and getItems.
     */
    private List<GroupWithMembers> groups = new ArrayList<GroupWithMembers>(0);

    public GroupListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setGroupListener(OnGroupClickListener mActionListener) {
        groupListener = mActionListener;
    }

    public void setMemberListener(OnMemberClickListener mActionListener) {
        memberListener = mActionListener;
    }
    
    /**
     * The raw List is stored as given, so its elements must be GroupWithMembers; null empties the
     * current list in place.
     */
    @Override
    public void replaceItems(List items) {
        if(items != null) {
            this.groups = items;
        } else if(this.groups != null) {
            this.groups.clear();
        }
    }
    
    @Override
    public void addAllItems(List items) {
        // Null or empty input is ignored; a null list is recreated before appending.
        if(items != null && !items.isEmpty()) {
            if(this.groups == null) {
                this.groups = new ArrayList<GroupWithMembers>();
            }
            this.groups.addAll(items);
        }
    }

    public void addGroup(GroupWithMembers gwm) {
        // Null entries are ignored instead of being added.
        if(gwm != null) {
            if(this.groups == null) {
                this.groups = new ArrayList<GroupWithMembers>();
            }
            this.groups.add(gwm);
        }
    }

    @Override
    public List<GroupWithMembers> getItems() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public GroupWithMembers getGroup(int position) {
        return groups != null ? groups.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void addItem(Object item) {
        addGroup((GroupWithMembers)item);
    }

    @Override
    public void clearItems() {
        if(groups != null) {
            groups.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetched on every call but used only when a new row is inflated.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_group_item_layout, null);
            holder = new ViewHolder();
            holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            // Attached once at inflation; recycled rows keep it, and the header tag set below
            // decides which group a click reports.
            holder.groupLayout.setOnClickListener(this);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_gavatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_gname);
            holder.membersLayout = (LinearLayout) convertView.findViewById(R.id.ll_members);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        final GroupWithMembers gwm = groups.get(position);
        // A null entry, or one with no group, blanks the row. Cancelling the pending load keeps an
        // earlier group's avatar from landing in this recycled view, and the null tag makes
        // onClick ignore header taps.
        if (gwm != null && gwm.group != null) {
            holder.nameView.setText(gwm.group.name);
            final String imgurl = ImageType.NORMAL.withImageType(gwm.group.avatarURL);
            ImageLoader.getInstance().displayImage(imgurl, holder.avatarView, ImageOptions.getHeaderOptions());
            holder.groupLayout.setTag(gwm);
        } else {
            holder.nameView.setText(null);
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.groupLayout.setTag(null);
        }
        // The strip is rebuilt from scratch on each bind; without this, recycled rows would keep
        // stacking avatars from earlier positions.
        holder.membersLayout.removeAllViews();
        if (gwm != null && gwm.members != null) {
            fillMemberAvatars(holder.membersLayout, gwm.members);
        }
        return convertView;
    }

    static class ViewHolder {

        RelativeLayout groupLayout;
        ImageView avatarView;
        TextView nameView;
        LinearLayout membersLayout;
        int position;
    }

    /**
     * Routes by view id. The header layout carries rl_group, and every member avatar is given
     * ll_members in fillMemberAvatars.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rl_group:
            // The tag is the GroupWithMembers set in getView, or null for a blanked row.
            GroupWithMembers gwmbrs = (GroupWithMembers) view.getTag();
            if (gwmbrs != null) {
                Group group = gwmbrs.group;
                if (groupListener != null && group != null) {
                    groupListener.onGroupClick(view, group, gwmbrs.members);
                }
            }
            break;
        case R.id.ll_members:
            // The tag is the GroupMember set on the avatar in fillMemberAvatars.
            GroupMember member = (GroupMember) view.getTag();
            if (memberListener != null && member != null) {
                memberListener.onMemberClick(view, member);
            }
            break;
        }
    }

    /**
     * Adds one rounded, square avatar per member, sized to icon_size_small with equal padding on
     * all sides. Each avatar's tag and id are set so that onClick can route it and recover the
     * member. Null or empty input adds nothing.
     */
    private void fillMemberAvatars(LinearLayout layout, ArrayList<GroupMember> members) {
        if(layout != null && members != null && !members.isEmpty()) {
            final int size = context.getResources().getDimensionPixelSize(R.dimen.icon_size_small);
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_l7);
            // One params object is reused for every avatar in the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                RoundedImageView avatarView = new RoundedImageView(context);
                avatarView.setCornerRadiusDimen(R.dimen.image_round_corner);
                avatarView.setLayoutParams(params);
                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatarView.setPadding(padding, padding, padding, padding);
                // Each member in the list must be non-null, since its avatarURL is read directly.
                final String imgurl = ImageType.NORMAL.withImageType(member.avatarURL);
                ImageLoader.getInstance().displayImage(imgurl, avatarView, ImageOptions.getFadeOptions());
                avatarView.setTag(member);
                // Gives each avatar the id that onClick matches for member taps.
                avatarView.setId(R.id.ll_members);
                avatarView.setOnClickListener(this);
                layout.addView(avatarView);
            }
        }
    }
}
