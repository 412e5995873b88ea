/*
 * Shows CodeLabel options, each row with its label and a check icon visible only where the item's
 * code equals selectedIndex. The item list follows the same rules as the other list adapters here:
 * replace shares the caller's list, null clears it, and add and addAll skip null input.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.CodeLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表
 */
public class OptionAdapter extends ListDataAdapter<CodeLabel> {
    private List<CodeLabel> items = new ArrayList<CodeLabel>(0);
    private final Context context;
    /**
     * Matched against each item's code, not its position, so -1 checks no row unless some item has
     * code -1.
     */
    private int selectedIndex = -1;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Same assignment as setSelectedIndex; neither one notifies, so call notifyDataSetChanged to
     * redraw the check icons.
     */
    public void resetSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void replaceItems(List<CodeLabel> items) {
        if (items != null)
            this.items = items;
        else if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public void addAllItems(List<CodeLabel> items) {
        if (items != null && !items.isEmpty()) {
            if (this.items == null) {
                this.items = new ArrayList<CodeLabel>();
            }
            this.items.addAll(items);
        }
    }

    @Override
    public void addItem(CodeLabel item) {
        if (item != null) {
            if (this.items == null) {
                this.items = new ArrayList<CodeLabel>();
            }
            this.items.add(item);
        }
    }

    @Override
    public List<CodeLabel> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public CodeLabel getItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        OptionViewHolder holder;

        // The inflater is fetched from the context on every bind, including when a recycled row is
        // reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_option_item_layout, null);
            holder = new OptionViewHolder();
            holder.optionText = (TextView) convertView.findViewById(R.id.tv_option);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        CodeLabel item = items.get(i);
        holder.optionText.setText(item.label);
        // Records which position this holder was last bound to.
        holder.index = i;

        // Example: with selectedIndex 3 and items coded 1, 3, 5, only the middle row shows the
        // check. Other rows are set INVISIBLE so a recycled row drops an earlier check.
        if (selectedIndex == item.code) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class OptionViewHolder {
        int index;
        TextView optionText;
        ImageView checkIcon;
    }
}
