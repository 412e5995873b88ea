/*
 * Backs a list of options, each an ImageInfo shown as a title row with a check icon. Callers fill
 * it through the list methods and set a selected value; getView then marks a row checked when that
 * value falls within the item's count..width range. The item list is shared by reference with
 * callers of replaceItems and getItems.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends ListDataAdapter {
    /**
     * Starts as an empty list; replaceItems may swap in the caller's own list object.
     */
    private List<ImageInfo> items = new ArrayList<ImageInfo>(0);

    private final Context context;

    /**
     * -1 by default, which checks no row unless an item's count is -1 or lower.
     */
    private int selectedPosition = -1;


    public OptionListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Only stores the value; rows show it the next time getView runs, so the caller must trigger a
     * redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    @Override
    public void replaceItems(List items) {
        // A null argument empties the current list instead of replacing it.
        if (items != null) {
            this.items = items;
        } else if (this.items != null) {
            this.items.clear();
        }
    }


    @Override
    public void addAllItems(List items) {
        if (items != null && !items.isEmpty()) {
            if (this.items == null) {
                this.items = new ArrayList<ImageInfo>();
            }
            this.items.addAll(items);
        }
    }


    @Override
    public void addItem(Object item) {
        // Casts, so a non-ImageInfo argument throws ClassCastException.
        addItem((ImageInfo) item);
    }


    public void addItem(ImageInfo item) {
        if (item != null) {
            if (this.items == null) {
                this.items = new ArrayList<ImageInfo>();
            }
            this.items.add(item);
        }
    }


    @Override
    public List<ImageInfo> getItems() {
        return items;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return getOptionItem(position);
    }


    public ImageInfo getOptionItem(int position) {
        return items != null ? items.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as ID, so IDs follow row order rather than item identity.
        return position;
    }


    @Override
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // A null parent means the root layout params of the item layout are not applied.
            convertView = mInflater.inflate(R.layout.listview_option_item_layout, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_option);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageInfo item = items.get(position);
        holder.title.setText(item.title);
        holder.position = position;

        // Inclusive range test: with count 2 and width 5, a selected value of 4 shows the icon and
        // 6 hides it.
        if (selectedPosition >= item.count && selectedPosition <= item.width) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    static class ViewHolder {
        TextView title;
        ImageView checkIcon;
        int position;
    }
}
