/*
 * Lists user search results as rows with an avatar and a name, and forwards a row click to
 * OnUserClickListener with that row's profile. getView stores a holder as the row tag and
 * refreshes its position on every bind. onClick reads the position back from the clicked row's tag
 * and looks up the profile through getProfile. The data list is adopted in replaceItems or grown
 * by addAllItems and addProfile.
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
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends ListDataAdapter implements OnClickListener {

	/**
	 * Starts empty so getCount reports 0 before any data arrives.
	 */
	private List<UserSimpleProfile> profiles = new ArrayList<UserSimpleProfile>(0);

	static final class UserSearchViewHolder {
		/**
		 * Refreshed on each bind and read back by onClick to find the clicked profile.
		 */
		int position;
		TextView nameView;
		ImageView avatarView;
	}

	public static interface OnUserClickListener {
		void onItemClick(View view, UserSimpleProfile profile);
	}

	private Context context;
	private OnUserClickListener clickListener;

	public UserSearchAdapter(Context context) {
		this.context = context;
	}

	public void setClickListener(OnUserClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void replaceItems(List objects) {
		// Adopts the caller's list by reference; null clears the current list instead.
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

		// Null or empty batches are ignored; the list is recreated if it is null.
		if (objects != null && !objects.isEmpty()) {

			if (profiles == null) {
				profiles = new ArrayList<UserSimpleProfile>();
			}
			profiles.addAll(objects);
		}
	}

	@Override
	public void addItem(Object object) {
		addProfile((UserSimpleProfile) object);
	}

	public void addProfile(UserSimpleProfile profile) {

		if (profile != null) {

			if (profiles == null) {
				profiles = new ArrayList<UserSimpleProfile>();
			}
			profiles.add(profile);
		}
	}

	@Override
	public List<UserSimpleProfile> getItems() {
		return profiles;
	}

	@Override
	public int getCount() {
		return profiles != null ? profiles.size() : 0;
	}

	public UserSimpleProfile getProfile(int position) {
		return profiles != null ? profiles.get(position) : null;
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
		if (profiles != null) {
			profiles.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserSearchViewHolder holder = null;

		// Reads the list directly, so getView expects a position below getCount.
		UserSimpleProfile profile = profiles.get(position);

		// Only a fresh row is inflated, tagged with its holder and given this adapter as click
		// listener; recycled rows keep all three.
		if (convertView == null) {

			holder = new UserSearchViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.listview_search_user_item_layout, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_icon);

			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		}
		else {
			holder = (UserSearchViewHolder) convertView.getTag();
		}

		// Set for fresh and recycled rows alike, so a click resolves to the profile now shown.
		holder.position = position;

		// The avatar URL goes through ImageType.NORMAL and loads with fade options on every bind.
		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(profile.avatarURL), holder.avatarView,
			ImageOptions.getFadeOptions());
		holder.nameView.setText(profile.name);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		UserSearchViewHolder holder = (UserSearchViewHolder) v.getTag();

		// clickListener is used here without a null check, so setClickListener has to be called
		// before any row can be clicked.
		clickListener.onItemClick(v, getProfile(holder.position));
	}
}
