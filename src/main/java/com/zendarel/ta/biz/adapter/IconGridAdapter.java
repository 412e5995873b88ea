/*
 * Binds user profiles to grid cells that show an icon, a name and a delete mark; gridType can turn
 * the last one or two cells into add or remove controls. getCellType decides each cell's kind from
 * gridType and the item count. getView then draws a profile cell, an add cell or a remove cell to
 * match. The editable flag shows delete marks on profile cells, and setEditable refreshes the grid
 * only when the flag actually changes.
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
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

public class IconGridAdapter extends ListDataAdapter {

	/**
	 * 1 makes the last two cells add and remove controls, 2 makes only the last cell an add
	 * control, and any other value keeps every cell a profile.
	 */
	private int gridType;
	public boolean editable = false;
	private List<UserSimpleProfile> items = new ArrayList<UserSimpleProfile>(0);
	private final Context context;

	public IconGridAdapter(Context context) {
		this.context = context;
	}

	public void setGridType(int gridType) {
		this.gridType = gridType;
	}

	/**
	 * Keeps the given list itself; null empties the list held instead.
	 */
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.items = (List<UserSimpleProfile>) items;
		} else if (this.items != null) {
			this.items.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.items == null) {
				this.items = new ArrayList<UserSimpleProfile>();
			} else {
				if (items != null) {
					this.items.addAll((List<UserSimpleProfile>) items);
				}
			}
		}
	}

	@Override
	public void addItem(Object item) {
		addProfile((UserSimpleProfile) item);
	}

	public void addProfile(UserSimpleProfile ub) {
		if (ub != null) {
			if (items == null) {
				items = new ArrayList<UserSimpleProfile>();
			}
			items.add(ub);
		}
	}

	@Override
	public List<UserSimpleProfile> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public Object getItem(int position) {
		return  getProfile(position);
	}

	public UserSimpleProfile getProfile(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example with gridType 1 and five items: positions 0 to 2 give 0, position 3 gives 1 and
	 * position 4 gives 2. With gridType 2, only position 4 gives 1.
	 */
	public int getCellType(int position) {
		int type;
		switch (gridType) {
			case 1:
				if (position == getCount() - 2) {
					type = 1;
				} else if (position == getCount() - 1) {
					type = 2;
				} else {
					type = 0;
				}
				break;
			case 2:
				if (position == getCount() - 1) {
					type = 1;
				} else {
					type = 0;
				}
				break;
			default:
				type = 0;
				break;
		}
		return type;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Calls notifyDataSetChanged only on a real change, so setting the same value again causes no
	 * redraw.
	 */
	public void setEditable(boolean editable) {
		if (editable != this.editable) {
			this.editable = editable;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconGridHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_icon_name_item_layout, null);
			holder = new IconGridHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.delIcon = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (IconGridHolder) convertView.getTag();
		}
		// Read for every cell, so the slots used as add or remove controls must still be entries
		// in the list, even though their profile data is not shown.
		UserSimpleProfile ub = items.get(position);
		int cellType = getCellType(position);
		if (cellType == 0) {
			ImageLoader
					.getInstance()
					.displayImage(ImageType.NORMAL.withImageType(ub.avatarURL), holder.icon,
							ImageOptions.getDefaultOptions());
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			// A null name is shown as empty text so a recycled cell does not keep the previous
			// name.
			if(ub.name!=null) {
				holder.name.setText(ub.name);
			} else {
				holder.name.setText("");
			}
			if (editable) {
				holder.delIcon.setVisibility(View.VISIBLE);
			} else {
				holder.delIcon.setVisibility(View.GONE);
			}
		} else {
			// Control cells never show the delete mark. Their name is INVISIBLE rather than GONE,
			// so the cell keeps the space a name line takes.
			holder.delIcon.setVisibility(View.GONE);
			if (cellType == 1) {
				holder.name.setVisibility(View.INVISIBLE);
				holder.icon.setImageResource(R.drawable.ic_add_user_selector);
			} else if (cellType == 2) {
				holder.name.setVisibility(View.INVISIBLE);
				holder.icon.setImageResource(R.drawable.ic_del_user_selector);
			} else {
				holder.name.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class IconGridHolder {
		ImageView icon;
		TextView name;
		ImageView delIcon;
	}
}
