/*
 * Binds a list of entity profiles to rows that show an avatar, the name, an icon that appears only
 * for openable entities, and a formatted creator line. replaceItems, addAllItems, addItem and
 * clearItems change the list field, and getCount, getItem and getView read it. Rows are recycled
 * through EntityListHolder, which caches the looked-up child views. The adapter sets no click
 * handlers of its own.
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

public class EntityAdapter extends ListDataAdapter {

	private final Context context;
	private List<EntitySimpleProfile> entities = new ArrayList<EntitySimpleProfile>(0);

	public EntityAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list by reference; null clears the list currently held instead of
	 * replacing it.
	 */
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.entities = (List<EntitySimpleProfile>) items;
		} else if (this.entities != null) {
			this.entities.clear();
		}
	}

	/**
	 * Null or empty input is ignored; a missing list is created before appending.
	 */
	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (entities == null) {
				entities = new ArrayList<EntitySimpleProfile>();
			}
			entities.addAll((List<EntitySimpleProfile>) items);
		}
	}

	@Override
	public void addItem(Object item) {
		addEntity((EntitySimpleProfile) item);
	}

	public void addEntity(EntitySimpleProfile entity) {
		if (entity != null) {
			if (entities == null) {
				entities = new ArrayList<EntitySimpleProfile>();
			}
			entities.add(entity);
		}
	}

	@Override
	public List<EntitySimpleProfile> getItems() {
		return entities;
	}

	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	public EntitySimpleProfile getEntity(int position) {
		return entities != null ? entities.get(position) : null;
	}

	/**
	 * The position doubles as the item id, so ids are not stable across data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if (entities != null) {
			entities.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityListHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating and finding child views happens only for a new row; a recycled row gets its
		// views from the holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_entity_item_layout, null);
			holder = new EntityListHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_ename);
			holder.creatorName = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.openIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (EntityListHolder) convertView.getTag();
		}
		EntitySimpleProfile entity = entities.get(position);

		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entity.avatarURL), holder.avatar,
				ImageOptions.getCenterCropOptions());

		// Visibility is set in both branches because a recycled row may still show the state of
		// the entity it displayed before.
		if (entity.openable) {
			holder.openIcon.setVisibility(View.VISIBLE);
		} else {
			holder.openIcon.setVisibility(View.GONE);
		}

		holder.name.setText(entity.name);
		// Without a creator the line is hidden; with one, the creator's name fills the
		// entity_create_user format string.
		if (entity.creator != null) {
			holder.creatorName.setVisibility(View.VISIBLE);
			holder.creatorName.setText(String.format(context.getString(R.string.entity_create_user),
					entity.creator.name));
		} else {
			holder.creatorName.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class EntityListHolder {
		ImageView avatar;
		TextView name;
		TextView creatorName;
		ImageView openIcon;
	}
}
