/*
 * Shows CommonWebsite items in a grid. An item with bindedUIData set is a control cell and any
 * other item is a website cell. Website cells show an icon from iconURL or a default link icon,
 * the name, and a delete mark only in edit mode. Control cells show the add icon for value 1, the
 * delete icon for value 2, and nothing otherwise. The two kinds report different view types, so
 * the list recycles each kind only into its own kind.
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
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.collection.CommonWebsite;

import java.util.ArrayList;
import java.util.List;

public class WebsiteGridAdapter extends ListDataAdapter {

	private final Context context;
	private List<CommonWebsite> websites = new ArrayList<CommonWebsite>(0);
	/**
	 * Changed through setEditMode. It only decides whether website cells show the delete mark.
	 */
	private boolean editMode = false;
	
	public WebsiteGridAdapter(Context context) {
		this.context = context;
	}
	
	public void setEditMode(boolean editMode) {
		// Redraws only when the mode actually changes.
		if(editMode != this.editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	@Override
	public void replaceItems(List items) {
		if(items != null) {
			this.websites = items;
		} else if(this.websites != null) {
			this.websites.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if(items != null && !items.isEmpty()) {
			if(websites == null) {
				websites = new ArrayList<CommonWebsite>();
			}
			// Inserting at index size() is the same as appending to the end.
			websites.addAll(websites.size(), items);
		}
	}

	@Override
	public void addItem(Object item) {
		addWebsite((CommonWebsite) item);
	}

	public void addWebsite(CommonWebsite website) {
		// A null site is ignored. A new site goes two places from the end: with [a, b, add,
		// delete], getCount() is 4 and it lands at index 2, giving [a, b, new, add, delete].
		if(website != null) {
			if(websites == null) {
				websites = new ArrayList<CommonWebsite>();
			}
			// the last two items are the add and delete buttons
			websites.add(getCount() - 2, website);
		}
	}
	
	@Override
	public List<CommonWebsite> getItems() {
		return websites;
	}
	
	@Override
	public int getCount() {
		return websites != null ? websites.size() : 0;
	}

	@Override
	public void clearItems() {
		if(websites != null) {
			websites.clear();
		}
	}

	@Override
	public Object getItem(int position) {
		return getWebsite(position);
	}
	
	public CommonWebsite getWebsite(int position) {
		return websites != null ? websites.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
		// Type 0 is a website cell and type 1 a control cell. The returned value must stay below
		// getViewTypeCount().
		return (websites.get(position).bindedUIData == null) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WebsiteViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_icon_name_item_layout, null);
			viewHolder = new WebsiteViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WebsiteViewHolder) convertView.getTag();
		}

		final CommonWebsite gridItem = websites.get(position);
		if (gridItem.bindedUIData == null) {
			// Without an icon URL, the default link icon is centred on a rounded background. With
			// a URL, the image is centre-cropped and the background set to transparent. Both
			// styles are set in full because a recycled cell may carry the other one.
			if(TextUtils.isEmpty(gridItem.iconURL)) {
				viewHolder.iconView.setImageResource(R.drawable.ic_link_white);
				viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER);
				viewHolder.iconView.setBackgroundResource(R.drawable.bg_default_corner);
			} else {
				viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(gridItem.iconURL, viewHolder.iconView, ImageOptions.getPlainOptions());
				viewHolder.iconView.setBackgroundColor(0);
			}
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.VISIBLE);
			// An empty string replaces a null name, so a recycled cell does not keep its old text.
			if (gridItem.name != null) {
				viewHolder.nameView.setText(gridItem.name);
			} else {
				viewHolder.nameView.setText("");
			}
			if(editMode) {
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
			}
		} else {
			// Control cells never show the delete mark, even in edit mode.
			viewHolder.deleteView.setVisibility(View.GONE);
			IntValue value = gridItem.bindedUIData;
			viewHolder.iconView.setVisibility(View.VISIBLE);
			if(value.value == 1) {
				// INVISIBLE keeps the name's layout space for values 1 and 2, while any other
				// value uses GONE on both views to collapse the cell.
				viewHolder.nameView.setVisibility(View.INVISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.ic_add_website_selector);
			} else if(value.value == 2) {
				viewHolder.nameView.setVisibility(View.INVISIBLE);
				viewHolder.iconView.setImageResource(R.drawable.ic_del_website_selector);
			} else {
				viewHolder.nameView.setVisibility(View.GONE);
				viewHolder.iconView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

    static class WebsiteViewHolder {
    	
    	TextView nameView;
    	ImageView iconView;
    	ImageView deleteView;
    	
    }
	
}
