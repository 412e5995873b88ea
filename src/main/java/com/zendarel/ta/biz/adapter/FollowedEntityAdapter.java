/*
 * Binds a list of entity profiles to rows with an avatar, a name, an openable icon, a creator line
 * and a follow control, and passes follow taps to an OnFollowListener. replaceItems, addAllItems,
 * addItem and clearItems change the list field, and getView and onClick read it through getEntity.
 * Each row holder stores its current position and is also the follow control's tag. That lets the
 * single handler, this adapter, find the profile the row shows when it is tapped.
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

public class FollowedEntityAdapter extends ListDataAdapter implements View.OnClickListener {

	/**
	 * Starts empty so getCount is 0 until data is set.
	 */
	private List<EntitySimpleProfile> entities = new ArrayList<EntitySimpleProfile>(0);
	private Context context;
	private OnFollowListener followListener;

	public FollowedEntityAdapter(Context context) {
		this.context = context;
	}

	public void setFollowListener(OnFollowListener followListener) {
		this.followListener = followListener;
	}

	/**
	 * Holds the caller's list itself; null clears whatever list is held.
	 */
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.entities = (List<EntitySimpleProfile>) items;
		} else if (this.entities != null) {
			this.entities.clear();
		}
	}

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

	/**
	 * Returns null only when no list is held; an out-of-range position throws from List.get.
	 */
	public EntitySimpleProfile getEntity(int position) {
		return entities == null ? null : entities.get(position);
	}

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
		FollowedEntityHolder holder;
		// Looked up before the row is built; all binding below is skipped when it is null.
		EntitySimpleProfile entity = getEntity(position);
		if (convertView == null) {
			holder = new FollowedEntityHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_followed_entity_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_ename);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.followButton = (TextView) convertView.findViewById(R.id.tv_follow);
			// Set on creation and again on reuse, since the same holder serves different rows as
			// the list scrolls.
			holder.position = position;
			holder.followButton.setTag(holder);
			convertView.setTag(holder);
			holder.followButton.setOnClickListener(this);
		} else {
			holder = (FollowedEntityHolder) convertView.getTag();
			holder.position = position;
		}

		if (entity != null) {
			holder.avatar.setVisibility(View.VISIBLE);
			// When a profile has no avatar URL, any pending load on the recycled ImageView is
			// cancelled and the image is cleared. This keeps the previous row's image from staying
			// or arriving late.
			if (entity.avatarURL != null) {
				if (entity.avatarURL != null) {
					ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entity.avatarURL),
							holder.avatar, ImageOptions.getCenterCropOptions());
				}
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageDrawable(null);
			}

			// Visibility is set in both branches because recycled rows keep their earlier state.
			if (entity.openable) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			holder.name.setText(entity.name);
			// The creator line uses the entity_create_user format with the creator's name, or is
			// hidden when there is no creator.
			if (entity.creator != null) {
				holder.userName.setVisibility(View.VISIBLE);
				holder.userName.setText(String.format(context.getString(R.string.entity_create_user),
						entity.creator.name));
			} else {
				holder.userName.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public static interface OnFollowListener {
		void onFollow(View view, EntitySimpleProfile profile);
	}

	/**
	 * Reads the holder from the tapped view's tag. onFollow is called only when a listener is set
	 * and a profile exists at the holder's position.
	 */
	@Override
	public void onClick(View v) {
		FollowedEntityHolder holder = (FollowedEntityHolder) v.getTag();
		if (followListener != null) {
			EntitySimpleProfile profile = getEntity(holder.position);
			if (profile != null) {
				followListener.onFollow(v, profile);
			}
		}
	}

	final static class FollowedEntityHolder {
		TextView name;
		TextView userName;
		ImageView avatar;
		ImageView icon;
		TextView followButton;
		int position;
	}

}
