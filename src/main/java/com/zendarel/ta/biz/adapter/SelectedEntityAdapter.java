/*
 * Backs a grid of selectable entities in insertion order. Each cell shows a large center-cropped
 * avatar, a name and a mark reflecting the entity's selected flag. Data enters through
 * replaceItems, addAllItems or addProfile, and getCount, getItem and getView read it from the one
 * list; none of these call notifyDataSetChanged themselves. Cells reuse the entity grid layout and
 * keep their views in a holder set as the view's tag.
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
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.common.display.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能:用于显示已被选中的实体的头像和是否选中的状态信息，列表无排序
 */
public class SelectedEntityAdapter extends ListDataAdapter {
	
	//////////////////////////////////////////////////////////////////////////////////
	// 													Fields
	//////////////////////////////////////////////////////////////////////////////////
	
	// - data
	
	private List<SelectedEntitySimpleProfile> profiles = new ArrayList<>(0);
	
	// - view
	
	private final Context context;
	
	//////////////////////////////////////////////////////////////////////////////////
	// 													Inherited Methods
	//////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void addItem(Object item) {
		// The cast is unchecked, so items must be SelectedEntitySimpleProfile objects; null is
		// dropped by addProfile.
		this.addProfile((SelectedEntitySimpleProfile) item);
	}
	
	@Override
	public Object getItem(int position) {
		return this.getProfile(position);
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// 														Constructor
	//////////////////////////////////////////////////////////////////////////////////
	
	public SelectedEntityAdapter(Context context) {
		this.context = context;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// 														Methods
	//////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void replaceItems(List profiles) {
		// Keeps the caller's list by reference, so selected flags changed through that list appear
		// on the next redraw; null empties the held list.
		if (profiles != null) {
			this.profiles = profiles;
		} else if (this.profiles != null) {
			this.profiles.clear();
		}
	}
	
	/**
	 * 追加列表中的所有对象
	 */
	@Override
	public void addAllItems(List list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		if (this.profiles == null) {
			this.profiles = new ArrayList<>();
		}
		// Appends after the existing entries; null or empty input leaves the list unchanged.
		this.profiles.addAll(list);
	}
	
	/**
	 * 添加对象
	 */
	public void addProfile(SelectedEntitySimpleProfile profile) {
		// Null profiles are skipped; duplicates are allowed and each becomes its own cell.
		if (profile == null) {
			return;
		}
		if (this.profiles == null) {
			this.profiles = new ArrayList<>();
		}
		this.profiles.add(profile);
	}
	
	@Override
	public List<SelectedEntitySimpleProfile> getItems() {
		return this.profiles;
	}
	
	@Override
	public int getCount() {
		return this.profiles != null ? this.profiles.size() : 0;
	}
	
	public SelectedEntitySimpleProfile getProfile(int position) {
		// Returns null only when the list is null; an index outside it throws.
		return this.profiles != null ? this.profiles.get(position) : null;
	}
	
	@Override
	public void clearItems() {
		if (this.profiles != null) {
			this.profiles.clear();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever entries before it are added or
		// removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SelectedEntityViewHolder holder;
		// The three views are inflated and looked up only for new cells; recycled cells get theirs
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_entity_item_layout, null);
			holder = new SelectedEntityViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
			// The shared layout also holds the selection mark, which is looked up here but not in
			// EntityGridAdapter.
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_is_selected);
			convertView.setTag(holder);
		} else {
			holder = (SelectedEntityViewHolder) convertView.getTag();
		}
		SelectedEntitySimpleProfile profile = this.profiles.get(position);
		ImageLoader.getInstance().displayImage(ImageType.LARGE.withImageType(profile.avatarURL), holder.avatarView, ImageOptions.getCenterCropOptions());
		holder.nameView.setText(profile.name);
		// Both branches set a background, so a recycled cell never keeps the previous entity's
		// mark.
		if (!profile.selected) {
			holder.selectedIcon.setBackgroundResource(R.drawable.ic_radiobutton_false);
		} else {
			holder.selectedIcon.setBackgroundResource(R.drawable.ic_check_on);
		}
		return convertView;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// 														Holder
	//////////////////////////////////////////////////////////////////////////////////
	
	static class SelectedEntityViewHolder {
		
		ImageView avatarView;
		
		TextView nameView;
		
		ImageView selectedIcon;
	}
}
