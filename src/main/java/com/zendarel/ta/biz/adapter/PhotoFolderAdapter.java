/*
 * Lists photo folders, one GroupProfile per row, with a cover image, a name line and a photo
 * count. The folders are held here and changed through the ListDataAdapter operations. getView
 * creates or reuses a row holder and fills it from the folder at that position.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.profile.GroupProfile;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.CodeMessageMap;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderAdapter extends ListDataAdapter<GroupProfile> {
    private List<GroupProfile> folders = new ArrayList<GroupProfile>(0);
    private LayoutInflater inflater;
    /**
     * Kept in a field and overwritten on every getView call, so it only points at the row bound
     * most recently.
     */
    private FolderViewHolder holder;

    public PhotoFolderAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void replaceItems(List<GroupProfile> items) {
        if (items != null)
            this.folders = items;
        else if (this.folders != null) {
            this.folders.clear();
        }
    }

    @Override
    public void clearItems() {
        if (this.folders != null) {
            this.folders.clear();
        }
    }

    @Override
    public void addAllItems(List<GroupProfile> items) {
        if (items != null && !items.isEmpty()) {
            if (this.folders == null) {
                this.folders = new ArrayList<GroupProfile>();
            }
            this.folders.addAll(items);
        }
    }

    @Override
    public void addItem(GroupProfile item) {
        if (item != null) {
            if (this.folders == null) {
                this.folders = new ArrayList<GroupProfile>();
            }
            this.folders.add(item);
        }
    }

    @Override
    public List<GroupProfile> getItems() {
        return this.folders;
    }

    @Override
    public int getCount() {
        // Folders starts as an empty list and replaceItems only stores non-null lists, so count
        // and lookup use it without a null check.
        return folders.size();
    }

    @Override
    public GroupProfile getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            holder = new FolderViewHolder();
            view = inflater.inflate(R.layout.item_photofolder, null);
            holder.coverView = (ImageView) view.findViewById(R.id.imageView);
            holder.nameView = (TextView) view.findViewById(R.id.info);
            holder.countView = (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        GroupProfile profile = folders.get(i);
        // The cover is loaded from the string that CodeMessageMap.getMessage returns for the group
        // id and description, through ImageLoader with the RGB options.
        ImageLoader.getInstance().displayImage(CodeMessageMap.getMessage(profile.getGroupId(), profile.getGroupDesc()), new ImageViewAware(holder.coverView), ImageOptions.getRgbOptions());
        // The name line shows the group URL value.
        holder.nameView.setText(profile.getGroupUrl());
        // The count is the size of the folder's item list in parentheses with a unit suffix, so 12
        // photos give "(12张)".
        holder.countView.setText("(" + folders.get(i).getItems().size() + "张)");

        return view;
    }

    public class FolderViewHolder {
        public ImageView coverView;
        public TextView nameView, countView;
    }
}
