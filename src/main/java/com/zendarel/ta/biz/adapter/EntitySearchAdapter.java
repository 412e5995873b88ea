/*
 * Backs a list of entity search results, optionally followed by one extra trailing row that shows
 * a "not found, create" hint chosen by entity type. getCount adds that row when loadMoreVisible is
 * set, and getProfile returns null for it. getView and onClick both treat that null as the hint
 * row, choosing between the hint layout and the result layout, and between onEmptyClick and
 * onItemClick2. Each inflated row carries its holder as tag and this adapter as click listener, so
 * a click reads the holder's position back to find the profile. setLoadMoreVisible and
 * setEmptyType affect rows only when the list next redraws.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EntitySearchAdapter extends ListDataAdapter implements OnClickListener {

	static final class EntitySearchViewHolder {

		/**
		 * Updated on every bind because a recycled row may now stand for a different position;
		 * onClick relies on it.
		 */
		int position;

		TextView nameView;

		ImageView avatarView;

		ImageView openIcon;

		TextView creatorView;
	}

	/**
	 * Fired from onClick: onEmptyClick for the trailing hint row, onItemClick2 for a real result.
	 */
	public static interface OnEntityClickListener {

		void onItemClick2(View view, EntitySimpleProfile profile);

		void onEmptyClick(View view);
	}

	/**
	 * Starts as an empty list so getCount and getProfile work before any data arrives.
	 */
	private List<EntitySimpleProfile> profiles = new ArrayList<EntitySimpleProfile>(0);

	private Context context;

	private OnEntityClickListener clickListener;

	/**
	 * When true the list has one extra trailing row with no profile, rendered as the create hint.
	 */
	private boolean loadMoreVisible = false;

	/**
	 * Selects the hint text in getView: 4, 6, and 7 or 8 each have their own string, and any other
	 * value keeps the generic one.
	 */
	private int emptyType = 0;

	public EntitySearchAdapter(Context context2) {

		this.context = context2;
	}

	public void setClickListener(OnEntityClickListener clickListener) {

		this.clickListener = clickListener;
	}

	public void setLoadMoreVisible(boolean visible) {

		this.loadMoreVisible = visible;
	}

	public void setEmptyType(int typeId) {

		this.emptyType = typeId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void replaceItems(List objects) {

		// A non-null list is adopted by reference, so later changes the caller makes to it show in
		// the adapter; null empties the current list instead.
		if (objects != null) {

			this.profiles = objects;
		}
		else if (profiles != null) {

			profiles.clear();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addAllItems(List objects) {

		// Null or empty batches are ignored; the backing list is recreated if it is null.
		if (objects != null && !objects.isEmpty()) {

			if (profiles == null) {
				profiles = new ArrayList<EntitySimpleProfile>();
			}
			profiles.addAll(objects);
		}
	}

	@Override
	public void addItem(Object object) {

		addProfile((EntitySimpleProfile) object);
	}

	public void addProfile(EntitySimpleProfile profile) {

		if (profile != null) {

			if (profiles == null) {
				profiles = new ArrayList<EntitySimpleProfile>();
			}
			profiles.add(profile);
		}
	}

	@Override
	public List<EntitySimpleProfile> getItems() {

		return profiles;
	}

	@Override
	public int getCount() {

		if (loadMoreVisible) {

			// Example: with 3 profiles and the extra row on, the count is 4; with no list it is
			// still 1, so the hint row alone is shown.
			return profiles != null ? (profiles.size() + 1) : 1;
		}
		return profiles != null ? profiles.size() : 0;
	}

	public EntitySimpleProfile getProfile(int position) {

		EntitySimpleProfile obj = null;

		if (loadMoreVisible) {

			// Only positions before the last row read the list; with a count of 4, position 3 is
			// the hint row and yields null.
			if (position < getCount() - 1 && profiles != null) {
				obj = profiles.get(position);
			}
		}
		else {

			// Without the extra row every position maps straight onto the list.
			obj = profiles != null ? profiles.get(position) : null;
		}
		return obj;
	}

	@Override
	public Object getItem(int position) {

		return getProfile(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they do not stay with a profile across replaceItems.
		return position;
	}

	@Override
	public void clearItems() {

		if (profiles != null) {
			profiles.clear();
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		EntitySearchViewHolder holder = null;

		EntitySimpleProfile profile = getProfile(position);

		// Only a fresh row is inflated and has its subviews looked up; the click listener is
		// attached once here, and recycled rows reuse the tagged holder.
		if (view == null) {

			holder = new EntitySearchViewHolder();

			view = LayoutInflater.from(context).inflate(R.layout.listview_search_entity_item_layout, null);

			holder.nameView = (TextView) view.findViewById(R.id.tv_ename);
			holder.avatarView = (ImageView) view.findViewById(R.id.img_eavatar);
			holder.creatorView = (TextView) view.findViewById(R.id.tv_uname);
			holder.openIcon = (ImageView) view.findViewById(R.id.img_icon);

			view.setTag(holder);

			view.setOnClickListener(this);
		}
		else {
			holder = (EntitySearchViewHolder) view.getTag();
		}

		holder.position = position;

		if (profile != null) {

			// Made visible again because a recycled hint row may have left the avatar GONE.
			holder.avatarView.setVisibility(View.VISIBLE);

			if (profile.avatarURL != null && profile.avatarURL != null) {
				ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(profile.avatarURL), holder.avatarView, ImageOptions.getCenterCropOptions());
			}
			else {
				// Cancels any pending load so an earlier request for this recycled view cannot
				// draw an old avatar into this row.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView.setImageDrawable(null);
			}

			if (profile.openable) {
				holder.openIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.openIcon.setVisibility(View.GONE);
			}

			holder.nameView.setText(profile.name);

			// The creator line is filled through a format string with the creator's name and is
			// hidden when there is no creator.
			if (profile.creator != null) {
				holder.creatorView.setVisibility(View.VISIBLE);
				holder.creatorView.setText(String.format(context.getString(R.string.entity_create_user),
					profile.creator.name));
			}
			else {
				holder.creatorView.setVisibility(View.GONE);
			}
		}
		else {

			// The hint row hides the avatar, creator and open icon so that a recycled result row
			// shows only the text.
			holder.avatarView.setVisibility(View.GONE);
			holder.creatorView.setVisibility(View.GONE);
			holder.openIcon.setVisibility(View.GONE);

			String emptyText = context.getString(R.string.not_found_then_create);

			// the create hint depends on the searched entity type
			switch (emptyType) {

				case 4:

					emptyText = context.getString(R.string.not_found_ta_place_create);
					break;

				case 6:

					emptyText = context.getString(R.string.not_found_ta_book_create);
					break;

				case 7:
				case 8:

					emptyText = context.getString(R.string.not_found_ta_music_create);
					break;
			}

			holder.nameView.setText(emptyText);

			// Removes any compound drawables from the name view so the hint row shows text only.
			holder.nameView.setCompoundDrawables(null, null, null, null);
		}

		return view;
	}

	@Override
	public void onClick(View v) {

		// The holder was tagged in getView, and its position was refreshed on the last bind.
		EntitySearchViewHolder holder = (EntitySearchViewHolder) v.getTag();

		if (clickListener != null) {

			EntitySimpleProfile item = getProfile(holder.position);

			// A null profile means the trailing hint row was clicked.
			if (item == null) {
				clickListener.onEmptyClick(v);
			}
			else {
				clickListener.onItemClick2(v, item);
			}
		}
	}
}
