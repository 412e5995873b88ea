/*
 * List adapter for active message threads, where each row shows an avatar, an unread badge, a
 * name, the latest digest and a relative time. Every add or replace re-sorts the whole list with
 * EmsgActiveComparator, so rows follow latestCreateTime in descending order no matter how items
 * arrive. None of the mutators notify the list view, so callers must call notifyDataSetChanged
 * after changing items.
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
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EmsgActiveAdapter extends ListDataAdapter {

    static class ViewHolder {

        ImageView avatarView;
        TextView unreadCountView;
        TextView nameView;
        TextView digestView;
        TextView timeView;
    }

    private final Context context;
    /**
     * Starts empty, and the null checks below can recreate it, so getCount and getActiveAt also
     * cope with a null list.
     */
    private List<EntityMsgActive> activeList = new ArrayList<EntityMsgActive>(0);
    private Comparator<EntityMsgActive> comparator = new EmsgActiveComparator(this);

    public EmsgActiveAdapter(Context context) {
        this.context = context;
    }
    
    @Override
    public void addItem(Object item) {
        addActive((EntityMsgActive)item);
    }

    @Override
    public Object getItem(int position) {
        return getActiveAt(position);
    }

    /**
     * Adopts the caller's list itself rather than a copy and sorts it in place, so the caller's
     * list is reordered and later changes to it show up here. Null empties the current list
     * instead.
     */
    @Override
    public void replaceItems(List activities) {
        if (activities != null) {
            activeList = activities;
            Collections.sort(activeList, comparator);
        } else if (activeList != null)
            activeList.clear();
    }
    

    @Override
    public void addAllItems(List newItems) {
        if (newItems != null && !newItems.isEmpty()) {
            if (activeList == null) {
                activeList = new ArrayList<EntityMsgActive>();
            }
            activeList.addAll(newItems);
            Collections.sort(activeList, comparator);
        }
    }
    
    /**
     * Null items are ignored. A non-null item is appended and the whole list is re-sorted, so each
     * single add costs a full sort.
     */
    public void addActive(EntityMsgActive active) {
        if (active != null) {
            if (activeList == null)
                activeList = new ArrayList<EntityMsgActive>();
            activeList.add(active);
            Collections.sort(activeList, comparator);
        }
    }

    @Override
    public List<EntityMsgActive> getItems() {
        return activeList;
    }

    @Override
    public int getCount() {
        return activeList != null ? activeList.size() : 0;
    }

    public EntityMsgActive getActiveAt(int position) {
        return activeList != null ? activeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (activeList != null)
            activeList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context no row can be inflated, so null is returned.
        if (context == null)
            return null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view;
        ViewHolder holder;
        // A new row stores its child views in a ViewHolder tag; a recycled convertView reuses that
        // holder and skips the lookups.
        if (convertView == null) {
            view = inflater.inflate(
                    R.layout.listview_emsg_active_item_layout, null);

            holder = new ViewHolder();

            holder.avatarView = (ImageView) view.findViewById(R.id.img_eavatar);
            holder.unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
            holder.nameView = (TextView) view.findViewById(R.id.tv_ename);
            holder.digestView = (TextView) view.findViewById(R.id.tv_emsg);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        EntityMsgActive active = activeList.get(position);

        // Loads the thumbnail form of the entity's avatar URL into the reused ImageView, using
        // centre-crop options.
        ImageLoader.getInstance().displayImage(
                ImageType.THUMBNAILS.withImageType(active.entity.avatarURL),
                holder.avatarView, ImageOptions.getCenterCropOptions());

        // The unread badge is shown only for a positive count and set to GONE otherwise, which
        // also clears it on recycled rows.
        if(active.unreadEMsgCount > 0) {
            holder.unreadCountView.setText(String.valueOf(active.unreadEMsgCount));
            holder.unreadCountView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
        }

        // Name, digest and time are trimmed, so these fields must be non-null. The time string is
        // parsed to a Date, and its millisecond value is passed to DateUtils.formatRelativeTime.
        holder.nameView.setText(active.entity.name.trim());

        holder.digestView.setText(active.latestEMsgDigest.trim());

        Date latestTime = DateUtils.parse(active.latestCreateTime.trim());

        holder.timeView.setText(DateUtils.formatRelativeTime(latestTime.getTime()));

        return view;
    }
}
