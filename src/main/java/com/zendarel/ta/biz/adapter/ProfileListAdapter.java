/*
 * Backs a list of UserRelatedEntityProfile items, each row showing the related entity's avatar and
 * name plus a delete button. The list-data methods fill or replace the profiles list. getView
 * reuses rows through a ProfileViewHolder kept in the view's tag and calls bind, which clears the
 * row before showing the new profile. Delete taps go through a ProfileDeleteClickListener made on
 * each bind, which reaches the listener through the holder's adapter reference.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileListAdapter extends ListDataAdapter {

	/**
	 * Starts empty. After replaceItems this field holds the caller's own list object.
	 */
	private List<UserRelatedEntityProfile> profiles = new ArrayList<UserRelatedEntityProfile>(0);
	private Context context;
	/**
	 * Package-private so ProfileDeleteClickListener can reach it through the holder. It may be
	 * null.
	 */
	ProfileDeleteListener listener;
	
	public interface ProfileDeleteListener {
		
		void onDelete(View itemView, UserRelatedEntityProfile profile);
		
	}
	
	public ProfileListAdapter(Context context, ProfileDeleteListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void replaceItems(List items) {
		if(items != null) {
			this.profiles = items;
		} else if(this.profiles != null) {
			this.profiles.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if(items != null && !items.isEmpty()) {
			// Null or empty input leaves the list unchanged; otherwise the items are appended at
			// the end.
			if(profiles == null) {
				profiles = new ArrayList<UserRelatedEntityProfile>();
			}
			profiles.addAll(items);
		}
	}

	@Override
	public void addItem(Object item) {
		addProfile((UserRelatedEntityProfile) item);
	}

	public void addProfile(UserRelatedEntityProfile profile) {
		if(profile != null) {
			if(profiles == null) {
				profiles = new ArrayList<UserRelatedEntityProfile>();
			}
			profiles.add(profile);
		}
	}
	
	@Override
	public List<UserRelatedEntityProfile> getItems() {
		return profiles;
	}
	
	@Override
	public int getCount() {
		return profiles != null ? profiles.size() : 0;
	}
	
	public UserRelatedEntityProfile getProfile(int position) {
		return profiles != null ? profiles.get(position - 1) : null;
	}

	@Override
	public Object getItem(int position) {
		return profiles != null ? profiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if(profiles != null) {
			profiles.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileViewHolder holder = null;
		View v;
		if (convertView == null) {
			// The holder inflates the row itself. The row carries the holder as its tag so a later
			// call can reuse both.
			holder = new ProfileViewHolder(LayoutInflater.from(context));
			v = holder.getItemView();
			v.setTag(holder);
		} else {
			holder = (ProfileViewHolder) convertView.getTag();
			v = convertView;
		}
		UserRelatedEntityProfile profile = profiles.get(position);
		
		if (profile == null) {
			Logger.error("chould not render UserRelatedEntityProfile on position " + position);
			return null;
		}

		holder.bind(position, profile);

		return v;
	}
	
	class ProfileViewHolder {
		
		/**
		 * Captures the outer adapter so listeners made by this holder can reach its delete
		 * listener.
		 */
		final ProfileListAdapter adapter = ProfileListAdapter.this;
		
		protected TextView nameView;
		protected ImageView avatarView; 
		protected ImageView dragView;
		protected ImageButton deleteButton;
		
		protected View itemView;
		/**
		 * Position of the row last bound, or -1 after clear.
		 */
		protected int position;
		
		public ProfileViewHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_entity_management_item_layout, null);
			nameView = (TextView) itemView.findViewById(R.id.tv_entity_name);
			avatarView = (ImageView) itemView.findViewById(R.id.img_eavatar);
			dragView = (ImageView) itemView.findViewById(R.id.ib_drag);
			deleteButton = (ImageButton) itemView.findViewById(R.id.ib_delete);
			
		}
		
		public View getItemView() {
			return itemView;
		}
		
		/**
		 * Clears first, so a recycled row never keeps the previous profile's name or image. A null
		 * profile leaves the row blank but still gets a delete listener, which passes null. A
		 * non-null profile must have a non-null entity.
		 */
		public void bind(int position, UserRelatedEntityProfile profile) {
			clear();
			if(profile != null) {
				// The avatar URL goes through ImageType.NORMAL.withImageType before loading with
				// centre-crop options.
				ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(profile.entity.avatarURL), avatarView, ImageOptions.getCenterCropOptions());
				nameView.setText(profile.entity.name);
			}
			this.position = position;
			// Replaced on every bind, so the button reports the profile now shown.
			deleteButton.setOnClickListener(new ProfileDeleteClickListener(this, profile));
		}
		
		protected void clear() {
			nameView.setText(null);
			avatarView.setImageDrawable(null);
			// Clears the value stored under the img_eavatar key on the avatar view.
			avatarView.setTag(R.id.img_eavatar, null);
			avatarView.setOnClickListener(null);
			position = -1;
		}
		
	}
	
}
