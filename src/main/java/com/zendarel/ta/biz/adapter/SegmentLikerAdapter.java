/*
 * Feeds a list of user profiles into rows that show an avatar and a name. The list is adopted by
 * reference in replaceItems or grown by addAllItems and addProfile, and getView reads it by
 * position, reusing recycled rows through a holder stored as the view tag. No click handling is
 * attached to the rows.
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

public class SegmentLikerAdapter extends ListDataAdapter {

	/**
	 * Starts empty so getCount reports 0 before any data arrives.
	 */
	private List<UserSimpleProfile> items = new ArrayList<UserSimpleProfile>(0);

	private final Context context;

	public SegmentLikerAdapter(Context context) {
		this.context = context;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void replaceItems(List objects) {

		// Adopts the caller's list by reference; null clears the current list instead.
		if (objects != null) {
			this.items = objects;
		}
		else if (items != null) {
			items.clear();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addAllItems(List objects) {

		// Null or empty batches are ignored; the list is recreated if it is null.
		if (objects != null && !objects.isEmpty()) {

			if (items == null) {
				items = new ArrayList<UserSimpleProfile>();
			}
			items.addAll(objects);
		}
	}

	@Override
	public void addItem(Object object) {

		addProfile((UserSimpleProfile) object);
	}

	public void addProfile(UserSimpleProfile profile) {

		if (profile != null) {

			if (items == null) {
				items = new ArrayList<UserSimpleProfile>();
			}
			items.add(profile);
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

	public UserSimpleProfile getProfile(int position) {

		return items != null ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {

		return getProfile(position);
	}

	@Override
	public long getItemId(int position) {

		// Row id equals the position.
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

		// The inflater is fetched from the context's system service on each bind.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SegmentLikerViewHolder holder = null;

		// Only a fresh row is inflated; a recycled row reuses the holder stored as its tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listview_segment_liker_item_layout, null);

			holder = new SegmentLikerViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_uname);

			holder.position = position;

			convertView.setTag(holder);
		}
		else {
			holder = (SegmentLikerViewHolder) convertView.getTag();
			holder.position = position;
		}

		// Reads the list directly, so getView expects a position below getCount.
		UserSimpleProfile profile = items.get(position);

		// The avatar URL goes through ImageType.NORMAL and loads with fade options on every bind,
		// so a recycled row gets its new image.
		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(profile.avatarURL), holder.avatarView,
			ImageOptions.getFadeOptions());
		holder.nameView.setText(profile.name);

		return convertView;
	}

	static class SegmentLikerViewHolder {

		int position;
		TextView nameView;
		ImageView avatarView;
	}
}
