/*
 * Shows a list of segment profiles. Each row combines the owning entity's avatar and name, the
 * creator's name, a relative creation time, an optional title, text, an image grid, an optional
 * audio player and an optional link preview. getView fills a holder kept as the row tag and also
 * tags four clickable subviews (quote, avatar, creator name, link) with the row's profile. onClick
 * reads that tag and passes the profile, along with the view's id, to OnSegmentClickListener, so
 * the tagging in getView has to happen before a click can be routed.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.ArrayList;
import java.util.List;

public class SegmentListAdapter2 extends ListDataAdapter implements OnClickListener {

	static class SegmentViewHolder {

		int position;

		/**
		 * Created with each holder; its view fields are filled once per inflated row in getView.
		 */
		ImageGridHelper contentViews = new ImageGridHelper();

		TextView quoteView;
	}

	public static interface OnSegmentClickListener {

		/**
		 * subViewId is one of the four ids that onClick handles, and target is the profile tagged
		 * on that view.
		 */
		void onSubItemClick(View view, int subViewId, SegmentProfile target);
	}

	/**
	 * Starts empty so getCount reports 0 before any data arrives.
	 */
	private List<SegmentProfile> items = new ArrayList<SegmentProfile>(0);

	private OnSegmentClickListener clickListener;

	private final Context context;

	public SegmentListAdapter2(Context context) {
		this.context = context;
	}

	public void setClickListener(OnSegmentClickListener clickListener) {

		this.clickListener = clickListener;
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
				items = new ArrayList<SegmentProfile>();
			}
			items.addAll(objects);
		}
	}

	@Override
	public void addItem(Object object) {

		addProfile((SegmentProfile) object);
	}

	public void addProfile(SegmentProfile profile) {

		if (profile != null) {

			if (items == null) {
				items = new ArrayList<SegmentProfile>();
			}
			items.add(profile);
		}
	}

	@Override
	public List<SegmentProfile> getItems() {

		return items;
	}

	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	public SegmentProfile getProfile(int position) {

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

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reads the list directly, so getView expects a valid position. The bind below also
		// dereferences the profile's entity, creator and content, so those need to be set.
		SegmentProfile profile = items.get(position);

		SegmentViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listview_search_segment_item_layout, null);

			holder = new SegmentViewHolder();

			holder.contentViews.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.contentViews.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
			// timeView holds tv_uname and shows the creator's name, while dateView holds tv_time
			// and shows the creation time.
			holder.contentViews.timeView = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.contentViews.dateView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentViews.descriptionView = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.contentViews.captionView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.contentViews.imageTable = (TableLayout) convertView.findViewById(R.id.tl_images);
			holder.contentViews.playView = (MediaPlayView) convertView.findViewById(R.id.mv_audio);
			holder.contentViews.linkView = (MediaLinkView) convertView.findViewById(R.id.rl_link);

			holder.quoteView = (TextView) convertView.findViewById(R.id.tv_quote);

			// Listeners are attached once per inflated row; the profile they report comes from the
			// tags refreshed on each bind.
			holder.quoteView.setOnClickListener(this);
			holder.contentViews.avatarView.setOnClickListener(this);
			holder.contentViews.timeView.setOnClickListener(this);
			holder.contentViews.linkView.setOnClickListener(this);

			convertView.setTag(holder);
		}
		else {

			holder = (SegmentViewHolder) convertView.getTag();

			holder.position = position;
		}

		// set tag anyway.
		holder.quoteView.setTag(profile);
		// Refreshed for fresh and recycled rows alike, because onClick takes the profile from the
		// clicked view's tag rather than from a position.
		holder.contentViews.avatarView.setTag(profile);
		holder.contentViews.timeView.setTag(profile);
		holder.contentViews.linkView.setTag(profile);

		// The entity avatar goes through ImageType.THUMBNAILS and loads with center-crop options.
		ImageLoader.getInstance()
			.displayImage(ImageType.THUMBNAILS.withImageType(profile.entity.avatarURL), holder.contentViews.avatarView,
				ImageOptions.getCenterCropOptions());
		holder.contentViews.nameView.setText(profile.entity.name);
		holder.contentViews.timeView.setText(profile.creator.name);
		// A fixed text prefix is joined with the relative time that DateUtils derives from
		// createTime.
		holder.contentViews.dateView.setText("发布于" + DateUtils.toRelativeTime(profile.createTime));

		// title.
		if (profile.type == 2 && !TextUtils.isEmpty(profile.description)) {
			// Only type 2 with a non-empty description shows the title line, formatted through
			// attr_seg_title; every other case hides it so a recycled row drops an old title.
			holder.contentViews.descriptionView.setVisibility(View.VISIBLE);
			holder.contentViews.descriptionView.setText(String.format(
				context.getString(R.string.attr_seg_title), profile.description));
		}
		else {
			holder.contentViews.descriptionView.setVisibility(View.GONE);
		}

		holder.contentViews.captionView.setText(profile.content.text);

		// Called on every bind with this profile's image URLs; how the table is laid out is left
		// to ImageGridHelper.
		ImageGridHelper.fillImageTable(context, holder.contentViews.imageTable,
			profile.content.imageURLs);

		// The audio and link views are shown only when their content is present and hidden
		// otherwise, so a recycled row does not keep a previous player or link.
		if (profile.content.audio != null) {
			holder.contentViews.playView.setVisibility(View.VISIBLE);
			holder.contentViews.playView.bindAudio(profile.content.audio);
		}
		else {
			holder.contentViews.playView.setVisibility(View.GONE);
		}

		if (profile.content.webLinkDigest != null) {
			holder.contentViews.linkView.setVisibility(View.VISIBLE);
			holder.contentViews.linkView.setMediaLink(profile.content.webLinkDigest);
		}
		else {
			holder.contentViews.linkView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// The tag is the profile set on this subview during the row's last bind.
		SegmentProfile target = (SegmentProfile) v.getTag();

		if (clickListener != null) {

			// Each handled id is forwarded with that same id; clicks on other views, or with no
			// listener set, do nothing.
			switch (v.getId()) {

				case R.id.tv_uname:
					clickListener.onSubItemClick(v, R.id.tv_uname, target);
					break;

				case R.id.img_eavatar:
					clickListener.onSubItemClick(v, R.id.img_eavatar, target);
					break;

				case R.id.tv_quote:
					clickListener.onSubItemClick(v, R.id.tv_quote, target);
					break;

				case R.id.rl_link:
					clickListener.onSubItemClick(v, R.id.rl_link, target);
					break;
			}
		}
	}
}
