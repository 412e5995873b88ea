/*
 * Backs a grid of entities, each shown as a large center-cropped avatar with its name, kept in the
 * order they were added. Items enter through replaceItems, addAllItems or the single-item methods.
 * getCount, getItem and getView all read that one list, and a null list counts as empty. Rows are
 * recycled through a view holder stored as the view's tag.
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
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能:用于显示实体的头像和名称，列表无排序
 */
public class EntityGridAdapter extends ListDataAdapter {

	// ---------------------------------------------------------------------------------------------
	// Inherited
	// ---------------------------------------------------------------------------------------------

	@Override
	public void addItem(Object item) {
		// The cast is unchecked, so any item passed here must be a UserRelatedEntityProfile; a
		// null argument is dropped by addEntity.
		this.addEntity((UserRelatedEntityProfile) item);
	}

	@Override
	public Object getItem(int position) {
		return this.getEntity(position);
	}

	// ---------------------------------------------------------------------------------------------
	// Field
	// ---------------------------------------------------------------------------------------------

	// - view
	private final Context context;

	// - data
	private List<UserRelatedEntityProfile> entities = new ArrayList<UserRelatedEntityProfile>(0);

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------

	// 构造函数
	public EntityGridAdapter(Context context) {
		this.context = context;
	}

	// ---------------------------------------------------------------------------------------------
	// Override
	// ---------------------------------------------------------------------------------------------

	@Override
	public void replaceItems(List entities) {
		// A non-null list is kept by reference rather than copied, so later changes the caller
		// makes to it show up here. A null argument empties the current list instead.
		if (entities != null) {
			this.entities = entities;
		} else if (this.entities != null) {
			this.entities.clear();
		}
	}

	@Override
	public void addAllItems(List list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		if (this.entities == null) {
			this.entities = new ArrayList<UserRelatedEntityProfile>();
		}
		this.entities.addAll(list);
	}

	public void addEntity(UserRelatedEntityProfile profile) {
		if (profile == null) {
			return;
		}
		if (this.entities == null) {
			this.entities = new ArrayList<UserRelatedEntityProfile>();
		}
		this.entities.add(profile);
	}

	@Override
	public List<UserRelatedEntityProfile> getItems() {
		return this.entities;
	}

	@Override
	public int getCount() {
		return this.entities != null ? this.entities.size() : 0;
	}

	public UserRelatedEntityProfile getEntity(int position) {
		// Returns null only when the list itself is null; an index outside the list still throws
		// from List.get.
		return this.entities != null ? this.entities.get(position) : null;
	}

	@Override
	public void clearItems() {
		if (this.entities != null) {
			this.entities.clear();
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
		// convertView is reused when the grid offers one and its holder comes back from the tag,
		// so findViewById runs only once per inflated cell.
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EntityGridViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_entity_item_layout, null);
			holder = new EntityGridViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
			convertView.setTag(holder);
		} else {
			holder = (EntityGridViewHolder) convertView.getTag();
		}
		// Reads the list directly, so position must lie within getCount. The avatar URL is turned
		// into its large variant before loading.
		UserRelatedEntityProfile profile = this.entities.get(position);

		ImageLoader.getInstance().displayImage(ImageType.LARGE.withImageType(profile.entity.avatarURL), holder.avatarView,
				ImageOptions.getCenterCropOptions());
		holder.nameView.setText(profile.entity.name);
		return convertView;
	}

	// ---------------------------------------------------------------------------------------------
	// Holder
	// ---------------------------------------------------------------------------------------------

	static class EntityGridViewHolder {

		ImageView avatarView;

		TextView nameView;
	}
}
