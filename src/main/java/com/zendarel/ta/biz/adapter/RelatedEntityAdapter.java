/*
 * Binds a user's related entities to fixed-size cells that show an avatar, the entity name, an
 * update badge and an optional delete mark. The data lives in one list that replaceItems,
 * addAllItems, addItem and clearItems change and that getView reads directly. Each bind attaches a
 * new RelatedEntityDeleteClick to the delete mark, which reports the cell's profile to the
 * package-visible deleteListener. setDeletable controls whether the marks are shown.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

public class RelatedEntityAdapter extends ListDataAdapter {

	/**
	 * Starts null, so getCount is 0 and getEntity returns null until data is added; getView
	 * assumes a list is present.
	 */
	private List<UserRelatedEntityProfile> relatedEntities;
	/**
	 * Taken from the parent view each time a new cell is inflated.
	 */
	private Context context;

	/**
	 * Multiplies the base cell size in dp; it stays 1 here, so cells are 46 by 62 dp.
	 */
	private float scale = 1f;

	private boolean deletable;

	/**
	 * Read by RelatedEntityDeleteClick when a delete mark is tapped; nothing is called while it is
	 * null.
	 */
	OnEntityDeleteListener deleteListener;

	/**
	 * Holds the caller's list itself; null clears the list held.
	 */
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.relatedEntities = (List<UserRelatedEntityProfile>) items;
		} else if (this.relatedEntities != null) {
			this.relatedEntities.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.relatedEntities == null) {
				this.relatedEntities = new ArrayList<UserRelatedEntityProfile>();
			}
			this.relatedEntities.addAll((List<UserRelatedEntityProfile>) items);
		}
	}

	@Override
	public void addItem(Object item) {
		addEntity((UserRelatedEntityProfile) item);
	}

	public void addEntity(UserRelatedEntityProfile entity) {
		if (entity != null) {
			if (this.relatedEntities == null) {
				this.relatedEntities = new ArrayList<UserRelatedEntityProfile>();
			}
			this.relatedEntities.add(entity);
		}
	}

	@Override
	public List<UserRelatedEntityProfile> getItems() {
		return this.relatedEntities;
	}

	@Override
	public int getCount() {
		return relatedEntities != null ? relatedEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	public UserRelatedEntityProfile getEntity(int position) {
		return relatedEntities != null ? relatedEntities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if (relatedEntities != null) {
			relatedEntities.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserRelatedEntityProfile profile = relatedEntities.get(position);

		RelatedEntityHolder holder;
		if (convertView == null) {
			holder = new RelatedEntityHolder();
			context = parent.getContext();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_trunk_entities_item_layout, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.delIcon = (ImageView) convertView.findViewById(R.id.img_del);
			holder.updateIcon = (ImageView) convertView.findViewById(R.id.img_update);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item);

			// With scale 1 the width is 46 dp and the height 62 dp, before DeviceUtils.dpToPx
			// converts both to pixels.
			float width = 46 * scale;
			float height = 62 * scale;

			width = DeviceUtils.dpToPx(context, width);
			height = DeviceUtils.dpToPx(context, height);

			// The avatar is square, using the width for both sides, while the whole cell is width
			// by height, which leaves 16 dp of height beyond the avatar at scale 1.
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams((int) width,
					(int) width);
			holder.avatar.setLayoutParams(lp);
			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams((int) width, (int) height);
			convertView.setLayoutParams(llp);
			convertView.setTag(holder);
		} else {
			holder = (RelatedEntityHolder) convertView.getTag();
		}
		// Badge and delete-mark visibility are set on every bind because recycled cells keep the
		// state of their earlier entity.
		if (profile.has_update) {
			holder.updateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.updateIcon.setVisibility(View.GONE);
		}
		if (deletable) {
			holder.delIcon.setVisibility(View.VISIBLE);
		} else {
			holder.delIcon.setVisibility(View.GONE);
		}
		// Replaced on every bind so a recycled cell's delete mark reports the profile the cell now
		// shows.
		holder.delIcon.setOnClickListener(new RelatedEntityDeleteClick(this, profile));
		holder.name.setText(profile.entity.name);
		// The avatar URL is passed as stored, without an ImageType conversion.
		ImageLoader.getInstance()
				.displayImage(profile.entity.avatarURL, holder.avatar, ImageOptions.getCenterCropOptions());
		return convertView;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public static interface OnEntityDeleteListener {
		void onDelete(RelatedEntityAdapter owner, UserRelatedEntityProfile profile);
	}

	final static class RelatedEntityHolder {
		ImageView avatar;
		ImageView updateIcon;
		ImageView delIcon;
		TextView name;
		LinearLayout layout;
	}
}
