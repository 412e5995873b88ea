/*
 * Holds a list of entity profiles and shows each as an avatar with a name, keeping track of one
 * selected position. Clicking a row passes that position to a click listener, which writes the
 * package-private selected index and triggers a redraw. getView then hides the mask only on the
 * selected row. findPosition and getSelectedEntity set and read that same index, so callers can
 * select by entity or read the selection back.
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
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体头像列表适配器
 */
public class EntityAvatarAdapter extends ListDataAdapter {

	private final Context context;

	/**
	 * Starts as an empty list so counts and lookups work before any data arrives.
	 */
	private List<EntitySimpleProfile> entities = new ArrayList<EntitySimpleProfile>(0);

	public EntityAvatarAdapter(Context _context) {
		this.context = _context;
	}

	@Override
	public void replaceItems(List items) {
		if (items != null) {
			// Keeps the caller's list reference and, unlike the click path, does not notify, so
			// the caller has to refresh the view itself.
			this.entities = items;
		} else if (this.entities != null) {
			this.entities.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.entities == null) {
				this.entities = new ArrayList<EntitySimpleProfile>();
			}

			this.entities.addAll(items);
		}
	}

	public void addEntity(EntitySimpleProfile entity) {
		if (entity != null) {
			if (this.entities == null) {
				this.entities = new ArrayList<EntitySimpleProfile>();
			}

			this.entities.add(entity);
		}
	}

	@Override
	public List<EntitySimpleProfile> getItems() {
		return this.entities;
	}

	@Override
	public int getCount() {
		return (this.entities != null) ? this.entities.size() : 0;
	}

	@Override
	public EntitySimpleProfile getItem(int position) {
		return (this.entities != null) ? entities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if (this.entities != null)
			this.entities.clear();
	}

	/**
	 * Position whose mask is hidden; the click listener sets it directly.
	 */
	int selectedIndex = 0;

	/**
	 * 根据传递进来的Entity找到所在的位置，计算它所在的位置是多少 并返回
	 */
	public int findPosition(EntitySimpleProfile entitySimpleProfile) {
		// Resets to 0 first, so an entity with no matching eid yields 0, the same result as a
		// match in the first row; the result also becomes the selection.
		selectedIndex = 0;
		for (int i = 0; i < getCount(); i++) {
			if (entitySimpleProfile.eid == getItem(i).eid) {
				selectedIndex = i;
				break;
			}
		}
		return selectedIndex;
	}

	/**
	 * 获取选中的item
	 */
	public EntitySimpleProfile getSelectedEntity() {
		// Returns null when the list is empty or the index has run past its end, for example index
		// 3 after the list shrank to 2 items.
		if (entities.size() > 0 && selectedIndex < entities.size()) {
			return getItem(selectedIndex);
		} else {
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntitySimpleProfile entity = this.entities.get(position);
		AvatarHolder avatarHolder = null;
		if (convertView == null) {
			avatarHolder = new AvatarHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_entity_item_avatar_layout, null);
			avatarHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
			avatarHolder.maskView = (ImageView) convertView.findViewById(R.id.img_mask);
			avatarHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
			convertView.setTag(avatarHolder);
		} else {
			avatarHolder = (AvatarHolder) convertView.getTag();
		}

		if (selectedIndex == position) {
			avatarHolder.maskView.setVisibility(View.GONE);
		} else {
			avatarHolder.maskView.setVisibility(View.VISIBLE);
		}
		// A fresh listener on each bind captures the current position, so recycled rows report the
		// row they now show.
		convertView.setOnClickListener(new AvatarClickListener(this, position));
		avatarHolder.nameView.setText(entity.name);
		ImageLoader.getInstance().displayImage(entity.avatarURL, avatarHolder.avatarView,
				ImageOptions.getCenterCropOptions());

		return convertView;
	}

	@Override
	public void addItem(Object item) {
		this.addEntity((EntitySimpleProfile) item);
	}

	final static class AvatarHolder {
		ImageView avatarView;
		ImageView maskView;
		TextView nameView;
	}

}
