/*
 * Shows the user's related entities as avatar rows with a name, an update badge and a check mark
 * on one row. setCheckedPosition moves the check mark and refreshes the list, while the list
 * methods swap or extend the backing list without refreshing. Guide entities take their avatar
 * from GuideEntityProvider; all others load from their avatar URL.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.provider.guide.GuideEntityProvider;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页listview数据加载
 */
public class UserEntityAdapter extends ListDataAdapter {

	private Context context;
	private List<UserRelatedEntityProfile> profiles = new ArrayList<UserRelatedEntityProfile>(0);
	/**
	 * Defaults to the first row; only the row at this position shows the check icon.
	 */
	private int checkedPosition = 0;

	public UserEntityAdapter(Context _context) {
		this.context = _context;
	}

	public void setCheckedPosition(int position) {
		// Negative positions are ignored; values past the end are stored and simply match no row.
		if (position >= 0) {
			checkedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public void replaceItems(List items) {
		if (items != null) {
			// Adopts the caller's list by reference, a null argument clears the current list, and
			// no refresh is triggered.
			this.profiles = items;
		} else if (this.profiles != null) {
			this.profiles.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.profiles == null) {
				this.profiles = new ArrayList<UserRelatedEntityProfile>();
			}

			this.profiles.addAll(items);
		}
	}

	public void addProfile(UserRelatedEntityProfile profile) {
		if (profile != null) {
			if (this.profiles == null) {
				this.profiles = new ArrayList<UserRelatedEntityProfile>();
			}

			this.profiles.add(profile);
		}
	}

	@Override
	public List<UserRelatedEntityProfile> getItems() {
		return this.profiles;
	}

	@Override
	public int getCount() {
		return (this.profiles != null) ? this.profiles.size() : 0;
	}

	@Override
	public UserRelatedEntityProfile getItem(int position) {
		// Returns null for a position at or beyond the count, for example 5 in a 5-item list,
		// instead of reading from the list.
		return (this.profiles != null && position < getCount()) ? profiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if (this.profiles != null)
			this.profiles.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the list directly, so the position has to be below the count.
		UserRelatedEntityProfile profile = this.profiles.get(position);
		UserEntityHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_index_entity_item_layout, null);
			holder = new UserEntityHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UserEntityHolder) convertView.getTag();
		}

		// Each visibility is set both ways because recycled rows keep whatever state the previous
		// profile left.
		if (profile.has_update) {
			holder.updateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.updateIcon.setVisibility(View.GONE);
		}

		if (checkedPosition == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}

		// Guide entities are recognized by eid and drawn by the provider rather than loaded from a
		// URL.
		if (GuideEntityProvider.isGuideEntity(profile.entity.eid)) {
			GuideEntityProvider.showAvatar(profile.entity.eid, holder.avatarView);
		} else {
			ImageLoader.getInstance().displayImage(profile.entity.avatarURL, holder.avatarView,
					ImageOptions.getCenterCropOptions());
		}
		// The border color is reapplied from resources on every bind.
		holder.avatarView.setBorderColor(context.getResources().getColor(R.color.light_gray_bg_color));
		holder.nameView.setText(profile.entity.name);

		return convertView;
	}

	@Override
	public void addItem(Object item) {
		this.addProfile((UserRelatedEntityProfile) item);
	}

	static final class UserEntityHolder {

		public UserEntityHolder(View view) {
			this.avatarView = (CircleImageView) view.findViewById(R.id.img_eavatar);
			this.checkIcon = (ImageView) view.findViewById(R.id.img_checked);
			this.updateIcon = (ImageView) view.findViewById(R.id.img_update);
			this.nameView = (TextView) view.findViewById(R.id.tv_name);
			this.layout = (LinearLayout) view.findViewById(R.id.ll_item);
		}

		ImageView checkIcon;
		CircleImageView avatarView;
		LinearLayout layout;
		TextView nameView;
		ImageView updateIcon;
	}

}
