/*
 * Binds nearby hidden-info profiles into list rows, each with a square full-width background, an
 * avatar, the creator name, an address, the entity name and a message. The adapter itself is the
 * click listener for six child views. Each of those views carries the row's holder as its tag, and
 * the holder's position is refreshed on every bind, so onClick can map a tap back to the current
 * row and profile. Taps go to an optional HiddenItemListener set through setItemListener.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近隐藏信息列表适配器
 */
public class HiddenNearbyAdapter extends ListDataAdapter implements View.OnClickListener {

	private final Context context;

	private List<HiddenProfile> profiles = new ArrayList<HiddenProfile>(0);
	/**
	 * Screen width in pixels, used for both sides of the background so it renders as a square.
	 */
	private int itemSize;
	private ListView listView;
	private HiddenItemListener listener;

	public HiddenNearbyAdapter(Context _context, ListView _listView) {
		this.context = _context;
		this.listView = _listView;
		// Read once here and never recomputed.
		itemSize = DeviceUtils.getScreenWidth(context);
	}

	public void setItemListener(HiddenItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void replaceItems(List items) {
		if (items != null) {
			// Adopts the given list by reference without notifying; a null argument empties the
			// current list instead.
			this.profiles = items;
		} else if (this.profiles != null) {
			this.profiles.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.profiles == null) {
				this.profiles = new ArrayList<HiddenProfile>();
			}

			this.profiles.addAll(items);
		}
	}

	public void addProfile(HiddenProfile profile) {
		if (profile != null) {
			if (this.profiles == null) {
				this.profiles = new ArrayList<HiddenProfile>();
			}

			this.profiles.add(profile);
		}
	}

	@Override
	public List<HiddenProfile> getItems() {
		return this.profiles;
	}

	@Override
	public int getCount() {
		return (this.profiles != null) ? this.profiles.size() : 0;
	}

	@Override
	public HiddenProfile getItem(int position) {
		return (this.profiles != null) ? profiles.get(position) : null;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		HiddenNearbyHolder holder = null;
		if (convertView == null) {
			// Inflating against the list without attaching lets the root's layout attributes
			// apply.
			convertView = inflater.inflate(R.layout.listview_hidden_nearby_item_layout, listView, false);
			holder = new HiddenNearbyHolder(convertView);
			holder.position = position;
			convertView.setTag(holder);
			// Tags are set only when the row is created; recycled rows reuse the same holder, and
			// its position is overwritten on each bind.
			holder.setTags();
		} else {
			holder = (HiddenNearbyHolder) convertView.getTag();
			// Must be updated on every bind, since click handlers read the position from this
			// shared holder.
			holder.position = position;
		}

		HiddenProfile profile = this.profiles.get(position);

		// Forces the background to itemSize by itemSize, for example 1080 by 1080 on a screen 1080
		// pixels wide.
		setViewSize(holder.backgroundView, itemSize, itemSize);

		// The background requests the ORIG image variant, while the avatar requests NORMAL.
		ImageLoaderHelper.displayImage(ImageType.ORIG.withImageType(profile.discoverURL), holder.backgroundView,
				ImageOptions.getHeaderOptions());
		ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(profile.entity.avatarURL), holder.avatarView,
				ImageOptions.getCenterCropOptions());

		holder.companyView.setText(profile.creator.name);
		holder.addressView.setText(profile.location.address);
		holder.nameView.setText(profile.entity.name);

		holder.backgroundView.setOnClickListener(this);
		holder.avatarView.setOnClickListener(this);
		holder.scanView.setOnClickListener(this);
		holder.companyView.setOnClickListener(this);
		holder.addressView.setOnClickListener(this);
		holder.moreView.setOnClickListener(this);

		// A blank message falls back to a text chosen by type: 1 private, 2 special, 3 passerby;
		// any other type sets null, which leaves the view empty instead of keeping a recycled
		// row's text.
		if (FileUtils.isBlank(profile.message)) {
			String desc = null;
			switch (profile.type) {
			case 2:
				desc = context.getResources().getString(R.string.hidden_nearby_special_desc);
				break;
			case 3:
				desc = context.getResources().getString(R.string.hidden_nearby_passerby_desc);
				break;
			case 1:
				desc = context.getResources().getString(R.string.hidden_nearby_private_desc);
				break;
			}
			holder.messageView.setText(desc);
		} else {
			holder.messageView.setText(profile.message);
		}

		return convertView;
	}

	@Override
	public void addItem(Object item) {
		this.addProfile((HiddenProfile) item);
	}

	static class HiddenNearbyHolder {

		public HiddenNearbyHolder(View view) {
			backgroundView = (ImageView) view.findViewById(R.id.img_hidden_background);
			avatarView = (ImageView) view.findViewById(R.id.img_eavatar);
			scanView = (ImageView) view.findViewById(R.id.img_scan);

			messageView = (TextView) view.findViewById(R.id.hidden_message);
			nameView = (TextView) view.findViewById(R.id.tv_ename);
			companyView = (TextView) view.findViewById(R.id.tv_cname);
			addressView = (TextView) view.findViewById(R.id.tv_adress);
			moreView = (ImageView) view.findViewById(R.id.img_more);
		}

		int position;
		ImageView avatarView;
		ImageView backgroundView;
		ImageView scanView;
		TextView messageView;
		TextView nameView;
		TextView companyView;
		TextView addressView;
		ImageView moreView;

		public void setTags() {
			this.addressView.setTag(this);
			this.backgroundView.setTag(this);
			this.avatarView.setTag(this);
			this.scanView.setTag(this);
			this.companyView.setTag(this);
			this.moreView.setTag(this);
		}
	}

	@Override
	public void onClick(View view) {
		// The holder comes from the tag set in setTags; a tap with no listener or no tag is
		// ignored.
		HiddenNearbyHolder holder = (HiddenNearbyHolder) view.getTag();
		if (listener != null && holder != null) {
			switch (view.getId()) {
			case R.id.img_eavatar:
				listener.onAvatarClick(view, holder.position, getItem(holder.position));
				break;
			case R.id.img_hidden_background:
				listener.onBackgroundClick(view, holder.position, getItem(holder.position));
				break;
			case R.id.img_scan:
				listener.onScanClick(view, holder.position, getItem(holder.position));
				break;
			case R.id.tv_cname:
				// The creator-name view reports through onNameClick.
				listener.onNameClick(view, holder.position, getItem(holder.position));
				break;
			case R.id.tv_adress:
				listener.onAddressClick(view, holder.position, getItem(holder.position));
				break;
			case R.id.img_more:
				listener.onMoreClick(view, holder.position, getItem(holder.position));
				break;
			}
		}
	}

	/**
	 * 设置显示大小
	 */
	private boolean setViewSize(View view, int width, int height) {
		// Changes the view's existing layout params in place and reapplies them; the result is
		// always true.
		ViewGroup.LayoutParams para = view.getLayoutParams();
		para.height = height;
		para.width = width;
		view.setLayoutParams(para);
		return true;
	}

	/**
	 * Callbacks receive the tapped view, the row position and the profile at that position.
	 */
	public interface HiddenItemListener {
		void onNameClick(View view, int position, HiddenProfile item);

		void onAvatarClick(View view, int position, HiddenProfile item);

		void onScanClick(View view, int position, HiddenProfile item);

		void onAddressClick(View view, int position, HiddenProfile item);

		void onBackgroundClick(View view, int position, HiddenProfile item);

		void onMoreClick(View view, int position, HiddenProfile item);
	}

}
