/*
 * Binds a list of user profiles to rows that show an avatar, a name and a delete button, and
 * passes delete-button taps to a registered OnDeleteListener. One field holds the list.
 * replaceItems, addAllItems, addItem and clearItems change it, and getCount, getItem and getView
 * read it. Each row's holder records the row position when the row is bound. The delete button
 * carries that holder as its tag, so onClick reports the position and profile the row shows when
 * it is tapped.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends ListDataAdapter implements View.OnClickListener {

	private final Context context;
	/**
	 * Starts as an empty list so getCount returns 0 before any data arrives.
	 */
	private List<UserSimpleProfile> profiles = new ArrayList<UserSimpleProfile>(0);
	private OnDeleteListener deleteListener;

	public BlackListAdapter(Context context) {
		this.context = context;
	}

	public void setDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
	 * up here. A null argument clears the current list instead, which also empties a list a caller
	 * passed in earlier.
	 */
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.profiles = (List<UserSimpleProfile>) items;
		} else if (this.profiles != null) {
			this.profiles.clear();
		}
	}

	/**
	 * Appends only a non-empty list; null or empty input leaves the data unchanged, and a missing
	 * list is created first.
	 */
	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (profiles == null) {
				profiles = new ArrayList<UserSimpleProfile>();
			}
			profiles.addAll((List<UserSimpleProfile>) items);
		}
	}

	@Override
	public void addItem(Object item) {
		addProfile((UserSimpleProfile) item);
	}

	public void addProfile(UserSimpleProfile ub) {
		if (ub != null) {
			if (profiles == null) {
				profiles = new ArrayList<UserSimpleProfile>();
			}
			profiles.add(ub);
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

	@Override
	public Object getItem(int position) {
		return getProfile(position);
	}

	/**
	 * Returns null only when no list is held; a position outside 0..size-1 throws from List.get.
	 */
	public UserSimpleProfile getProfile(int position) {
		return profiles != null ? profiles.get(position) : null;
	}

	/**
	 * Uses the position as the id, so ids change whenever the list is replaced or reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if(profiles!=null) {
			profiles.clear();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BlackListHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_black_item_layout, null);
			holder = new BlackListHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_uavatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del_black);
			// One listener, this adapter, serves every row; the holder set as the button's tag
			// tells the rows apart.
			holder.deleteButton.setOnClickListener(this);
			// Recorded both on creation and on reuse, so the shared click handler reads the row's
			// current position and not the one the row was first built for.
			holder.position = position;
			convertView.setTag(holder);
			holder.deleteButton.setTag(holder);
		} else {
			holder = (BlackListHolder) convertView.getTag();
			holder.position = position;
		}
		// Indexes the list directly, so getView relies on position being below getCount.
		UserSimpleProfile ub = profiles.get(position);

		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(ub.avatarURL), holder.avatar, ImageOptions.getFadeOptions());
		holder.name.setText(ub.name);

		return convertView;
	}

	/**
	 * The tag is the holder set in getView. The id check means only the delete button triggers
	 * onDelete, and nothing happens while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		BlackListHolder holder = (BlackListHolder) v.getTag();
		if (deleteListener != null) {
			switch (v.getId()) {
				case R.id.btn_del_black:
					deleteListener.onDelete(v, holder.position, getProfile(holder.position));
					break;
			}
		}
	}

	static class BlackListHolder {
		ImageView avatar;
		TextView name;
		Button deleteButton;
		int position;
	}

	public static interface OnDeleteListener {
		void onDelete(View v, int position, UserSimpleProfile ub);
	}
}
