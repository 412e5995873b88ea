/*
 * Supplies a list view with rows that show each entity's avatar and name, backed by a list that
 * the add, replace and clear methods change in place or swap out. getView reuses a row through the
 * ViewHolder stored as its tag. It shows a shadow overlay on every row except the one at
 * highlightPosition. setHighlightPosition only stores the value, so the list must be redrawn
 * before the change appears.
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
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体信息列表适配器
 */
public class EntitySimpleProfileAdapter extends ListDataAdapter {

    private final Context context;

    /**
     * Starts as an empty list so getCount and getView work before any data arrives; replaceItems
     * may later swap in the caller's own list object.
     */
    private List<EntitySimpleProfile> profiles = new ArrayList(0);
    /**
     * 需要高亮的位置
     */
    private int highlightPosition = 0;

    /**
     * Caches the three child views of a row so a recycled row skips findViewById; getView stores
     * it as the row's tag.
     */
    static class ViewHolder {
        ImageView avatarView;
        ImageView shadowView;
        TextView nameView;
    }

    public EntitySimpleProfileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void addItem(Object item) {
        addProfile((EntitySimpleProfile) item);
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    @Override
    public void replaceItems(List result) {
        // A non-null result becomes the backing list itself, not a copy, so later changes made
        // through either reference are seen by both; a null result only empties the current list.
        if (result != null) {
            profiles = result;
        } else if (profiles != null) {
            profiles.clear();
        }
    }

    @Override
    public void addAllItems(List result) {
        if (result != null && !result.isEmpty()) {
            if (profiles == null) {
                profiles = new ArrayList<EntitySimpleProfile>();
            }
            profiles.addAll(result);
        }
    }

    public void addProfile(EntitySimpleProfile item) {
        if (item != null) {
            if (profiles == null) {
                profiles = new ArrayList<EntitySimpleProfile>();
            }
            profiles.add(item);
        }
    }

    @Override
    public List<EntitySimpleProfile> getItems() {
        return profiles;
    }

    public EntitySimpleProfile getProfile(int position) {
        // The null check covers only a missing list; a position outside the list still throws from
        // List.get.
        return profiles != null ? profiles.get(position) : null;
    }

    @Override
    public void clearItems() {
        if (profiles != null) {
            profiles.clear();
        }
    }

    @Override
    public int getCount() {
        return profiles != null ? profiles.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置列表需要高亮的位置
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null row means there is no recycled view to reuse, so the layout is inflated and a new
        // holder attached; otherwise the holder from an earlier call is read back from the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.listview_entity_simple_profile_item_layout, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) row.findViewById(R.id.img_entity_avatar);
            holder.shadowView = (ImageView) row.findViewById(R.id.img_shadow);
            holder.nameView = (TextView) row.findViewById(R.id.tv_entity_name);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        EntitySimpleProfile target = profiles.get(position);
        // The highlighted row hides its shadow while every other row shows it; with the default 0
        // and no call to setHighlightPosition, only the first row appears unshaded. Both branches
        // set visibility because a recycled row keeps whatever state it had last.
        if (position == highlightPosition) {
            holder.shadowView.setVisibility(View.GONE);
        } else {
            holder.shadowView.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(target.avatarURL),
                holder.avatarView, ImageOptions.getFadeOptions());
        holder.nameView.setText(target.name);
        return row;
    }

}
