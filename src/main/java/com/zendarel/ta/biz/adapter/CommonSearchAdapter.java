/*
 * Backs a search result list that mixes entity rows and segment rows, grouped by item kind: kind 1
 * and kind 2 items become entity rows, and every other kind becomes a segment row. getView picks
 * the row type, then bindEntityView or bindSegmentView inflates or reuses a row through a view
 * holder kept in the row's tag and fills it from the item. In the full layout, group titles and
 * "more" rows depend on the lastPositions array, which getItemViewType updates as rows are bound.
 * Clicks come back to onClick or to the small listener classes, which recover the holder or a
 * captured segment and forward it to the OnItemActionListener given to setListener.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.CommonSearchItem;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchAdapter extends ListDataAdapter implements View.OnClickListener {

	/**
	 * Callbacks the host registers through setListener; onClick calls them only while a listener
	 * is set.
	 */
	public static interface OnItemActionListener {
		public void onUserClicked(UserSimpleProfile user);
		public void onEntityClicked(EntitySimpleProfile entity);
		/**
		 * Receives holder.position, which bindEntityView fills from its last argument, the item
		 * kind that getView passes.
		 */
		public void onEntityMoreClicked(int position);
		public void onMoreClicked();
		public void onWebLinkClicked(WebLinkDigest webLinkDigest);
		public void onSegmentClicked(SegmentProfile segmentProfile);
	}
	
	/**
	 * Cached child views of one entity row, set as the tag of the row and of the entity and more
	 * layouts, so onClick can get the bound entity back from whichever view was tapped.
	 */
	static class EntityViewHolder {
		int position;
		EntitySimpleProfile entity;
		ImageView avatar;
		ImageView icon;
		TextView entityName;
		TextView userName;
		TextView groupTitle;
		RelativeLayout moreLayout;
		RelativeLayout entityLayout;
		
		TextView divider;
		
		View titleLine;
	}
	
	/**
	 * Cached views of one segment row, set as the tag of the row and of its clickable parts;
	 * contentHolder groups the body views and is created once per holder, then reused on every
	 * bind.
	 */
	static class SegmentViewHolder {
		SegmentProfile segment;
		ImageGridHelper contentHolder = new ImageGridHelper();
		TextView groupTitle;
		RelativeLayout moreLayout;
		TextView divider;
		View titleLine;
	}
	
	/**
	 * May stay null; onClick then ignores taps.
	 */
	OnItemActionListener listener;
	
	final Context context;
	
	/**
	 * Indexed by item kind minus one and written only by setTypeCount.
	 */
	private int[] typeCounts = new int[3];

	/**
	 * Latest position seen for view types 0, 1 and 2, or -1 before any row of that type is seen.
	 */
	private int[] lastPositions = new int[3];
	
	/**
	 * Starts empty; replaceItems can swap in the caller's own list, which the add methods then
	 * change in place.
	 */
	private List<CommonSearchItem> items = new ArrayList<CommonSearchItem>(0);
	
	/**
	 * When true, rows show no group title, divider or "more" row.
	 */
	private boolean compactMode = false;

	@Override
	public void addItem(Object item) {
		// Any argument that is not a CommonSearchItem throws ClassCastException here.
		addItem((CommonSearchItem) item);
	}

	public CommonSearchAdapter(Context context) {
		super();
		this.context = context;
		// The arrays already start at zero, so the loop matters for lastPositions: with -1 and no
		// kind 1 row seen, lastPositions[0] + 1 is 0, so a kind 2 group that starts at row 0 still
		// gets its title.
		for (int i = 0; i < typeCounts.length; i++) {
			this.typeCounts[i] = 0;
			this.lastPositions[i] = -1;
		}
	}
	
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}
	
	/**
	 * Maps kinds 1, 2 and 3 to indexes 0, 1 and 2; any other kind is ignored.
	 */
	public void setTypeCount(int itemType, int count) {
		switch (itemType) {
		case 1:
			typeCounts[0] = count;
			break;
		case 2:
			typeCounts[1] = count;
			break;
		case 3:
			typeCounts[2] = count;
			break;
		}
	}
	
	@Override
	public void replaceItems(List items) {
		if (items != null) {
			this.items = items;
		} else {
			if (this.items != null) {
				this.items.clear();
			}
		}
	}
	
	@Override
	public void addAllItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.items == null) {
				this.items = new ArrayList<CommonSearchItem>();
			}
			this.items.addAll(items);
		}
	}
	
	@Override
	public void setItems(List items) {
		if (items != null && !items.isEmpty()) {
			if (this.items == null) {
				this.items = new ArrayList<CommonSearchItem>();
			}
			this.items.addAll(0, items);
		}
	}
	
	public void addItem(CommonSearchItem item) {
		// A null item is ignored.
		if (item != null) {
			if (this.items == null) {
				this.items = new ArrayList<CommonSearchItem>();
			}
			this.items.add(item);
		}
	}
	
	@Override
	public List<CommonSearchItem> getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	public CommonSearchItem getItemAt(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return items != null ? items.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when items are inserted in front.
		return position;
	}
	
	@Override
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps kind 1 to type 0, kind 2 to type 1 and anything else to type 2. Each call also
		// moves lastPositions, so calling it for some row shifts the group boundaries getView
		// uses.
		int type = 0;
		CommonSearchItem item = getItemAt(position);
		// Remembers the latest position seen for each view type; getView uses it to find group boundaries.
		if (item.kind == 1) {
			type = 0;
			lastPositions[0] = position;
		} else if (item.kind == 2) {
			type = 1;
			lastPositions[1] = position;
		} else {
			type = 2;
			lastPositions[2] = position;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover the three types above so the list recycles a row only into a row of the same
		// type, which the holder casts in the bind methods rely on.
		return 3;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommonSearchItem item = items.get(position);
		// In compact mode every row is bound with no title and no "more" row.
		if (compactMode) {
			if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
				return bindEntityView(item.profile, view, parent,  false, false, item.kind);
			} else {
				return bindSegmentView(item.segmentProfile, view, parent, false, false, item.kind);
			}
		} else {
			// Each group shows its title on its first row and the "more" row on its third.
			if (getItemViewType(position) == 0) {
				// The type 0 group is taken to start at row 0, so rows 0 to 2 of kinds [1, 1, 1,
				// 2] get the title on row 0 and "more" on row 2.
				return bindEntityView(item.profile, view, parent, position == 0, position == 2, item.kind);
			} else if (getItemViewType(position) == 1) {
				// Relies on the last kind 1 row having been bound first. With kinds [1, 1, 1, 2,
				// 2, 2], lastPositions[0] is 2, so row 3 shows the title and row 5 (5 - 2 = 3)
				// shows "more".
				return bindEntityView(item.profile, view, parent, position == lastPositions[0] + 1, (position - lastPositions[0]) == 3, item.kind);
			} else {
				// The segment group starts after whichever earlier group ended later. With entity
				// rows at 0 to 5, groupStart is 5, so row 6 shows the title and row 8 shows
				// "more"; with no entity rows, groupStart is -1 and the title goes on row 0.
				int groupStart = Math.max(lastPositions[0], lastPositions[1]);
				return bindSegmentView(item.segmentProfile, view, parent, position == groupStart + 1, (position - groupStart) == 3, item.kind);
			}
		}
	}
	
	/**
	 * The last argument, named position, gets the item kind from getView; it picks the title text
	 * and is stored in holder.position.
	 */
	public View bindEntityView(EntitySimpleProfile entity, View convertView, ViewGroup parent, boolean showTitle, boolean last, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		EntityViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout's root layout attributes are not applied from a parent.
			convertView = inflater.inflate(R.layout.listview_common_search_entity_item, null);
			holder = new EntityViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.entityName = (TextView) convertView.findViewById(R.id.tv_ename);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.groupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.titleLine = convertView.findViewById(R.id.line_title);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			holder.entityLayout = (RelativeLayout) convertView.findViewById(R.id.rl_entity);
			holder.divider = (TextView) convertView.findViewById(R.id.tv_divider);
			holder.entityLayout.setTag(holder);
			holder.moreLayout.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (EntityViewHolder) convertView.getTag();
		}

		// The holder now points at this entity, so the tags set earlier let onClick report the
		// current row rather than the one the view showed before recycling.
		holder.entity = entity;
		holder.position = position;
		holder.entityLayout.setOnClickListener(this);
		holder.moreLayout.setOnClickListener(this);
		
		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(entity.avatarURL), holder.avatar, ImageOptions.getCenterCropOptions());
		
		// Each visibility is set on every bind because a recycled row keeps the state of the item
		// it showed last.
		if (entity.openable) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		holder.entityName.setText(entity.name);
		
		if (entity.creator != null) {
			holder.userName.setVisibility(View.VISIBLE);
			holder.userName.setText(String.format(context.getString(R.string.entity_create_user), entity.creator.name));
		} else {
			holder.userName.setVisibility(View.GONE);
		}
		
		if (showTitle) {
			holder.groupTitle.setVisibility(View.VISIBLE);
			holder.titleLine.setVisibility(View.VISIBLE);
			// Only kinds 1 and 2 set a title; any other value leaves whatever text the recycled
			// view had.
			if (position == 1) {
				holder.groupTitle.setText(context.getString(R.string.label_common_search_own_entity_title));
			} else if (position == 2) {
				holder.groupTitle.setText(context.getString(R.string.label_common_search_open_entity_title));
			}
		} else {
			holder.groupTitle.setVisibility(View.GONE);
			holder.titleLine.setVisibility(View.GONE);
		}
		
		holder.moreLayout.setVisibility(last ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * Binds one segment row: header with entity avatar, name, creator and relative time, optional
	 * text, a media strip, an image grid or strip, and an optional quote of a referenced segment,
	 * plus the group title and "more" row.
	 */
	public View bindSegmentView(SegmentProfile segment, View convertView, ViewGroup parent, boolean showTitle, boolean last, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SegmentViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_common_search_segment_item, null);

			holder = new SegmentViewHolder();
			holder.contentHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
			holder.contentHolder.timeView = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.contentHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
			holder.contentHolder.dateView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentHolder.captionView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.contentHolder.imageTable = (TableLayout) convertView.findViewById(R.id.tl_images);
			holder.contentHolder.secondHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_image);
			holder.contentHolder.horizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.horizontal_list_view);
			holder.contentHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_visible);
			holder.contentHolder.headerBar = (RelativeLayout) convertView.findViewById(R.id.rl_realscene);
			holder.contentHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.iv_seg_type);
			holder.contentHolder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_realscene);
			holder.contentHolder.footerContainer = (LinearLayout) convertView.findViewById(R.id.ll_quote);
			holder.contentHolder.bottomTitle = (TextView) convertView.findViewById(R.id.tl_quote_name);
			holder.contentHolder.footerText = (TextView) convertView.findViewById(R.id.tv_quote_content);
			holder.contentHolder.thirdImageTable = (TableLayout) convertView.findViewById(R.id.tl_quote_images);
			holder.contentHolder.topHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote_images);
			holder.contentHolder.bottomHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote);
			holder.groupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			holder.divider = (TextView) convertView.findViewById(R.id.tv_divider);
			holder.titleLine = convertView.findViewById(R.id.line_title);

			// These child listeners are set only when the row is created; they read holder.segment
			// at tap time, which each bind updates.
			holder.contentHolder.nameView.setOnClickListener(this);
			holder.contentHolder.avatarView.setOnClickListener(this);
			holder.contentHolder.timeView.setOnClickListener(this);
			
			holder.moreLayout.setOnClickListener(this);
			
			convertView.setTag(holder);
			
			holder.contentHolder.avatarView.setTag(holder);
			holder.contentHolder.nameView.setTag(holder);
			holder.contentHolder.timeView.setTag(holder);
			holder.contentHolder.bottomTitle.setTag(holder);
			holder.moreLayout.setTag(holder);
		} else {
			holder = (SegmentViewHolder) convertView.getTag();
		}

		holder.segment = segment;
		
		// A new listener on every bind, capturing this segment for taps on the row body.
		convertView.setOnClickListener(new SegmentClickListener(this, segment));
		
		// segment.entity, segment.creator and segment.content are read with no null check.
		ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(segment.entity.avatarURL), holder.contentHolder.avatarView, ImageOptions.getFadeOptions());
		holder.contentHolder.nameView.setText(segment.entity.name);
		holder.contentHolder.timeView.setText(segment.creator.name);

		holder.contentHolder.dateView.setText(context.getString(R.string.post_from) + DateUtils.toRelativeTime(segment.createTime));

		if (TextUtils.isEmpty(segment.content.text)) {
			holder.contentHolder.captionView.setVisibility(View.GONE);
		} else {
			holder.contentHolder.captionView.setVisibility(View.VISIBLE);
			holder.contentHolder.captionView.setText(segment.content.text);
		}

		// The media strip is shown when the segment has a related entity with eid above 0, audio,
		// a web link digest or at least one reference entity.
		if ((segment.relatedEntity != null && segment.relatedEntity.eid > 0) || segment.content.audio != null
				|| segment.content.webLinkDigest != null || (segment.referenceEntities != null && segment.referenceEntities.size() > 0)) {

			holder.contentHolder.horizontalList.setVisibility(View.VISIBLE);
			// The strip adapter is made once per holder, sized to the content width, and then only
			// given the new segment.
			if (holder.contentHolder.horizontalList.getHorizontalAdapter() == null) {
				float itemWidth = getContentWidth();
				SegmentAdapter adpter = new SegmentAdapter(context, itemWidth);
				holder.contentHolder.horizontalList.setHorizontalAdapter(adpter);
			}

			((SegmentAdapter) holder.contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(segment);
			holder.contentHolder.horizontalList.setOnItemClickListener(new MediaItemClickListener(this, holder));

		} else {
			holder.contentHolder.horizontalList.setVisibility(View.GONE);
		}

		// One image goes into the table, passing 9 to ImageGridHelper; two or more go into the
		// horizontal strip; none hides both.
		if (segment.content.imageURLs != null && segment.content.imageURLs.size() == 1) {
			holder.contentHolder.imageTable.setVisibility(View.VISIBLE);
			holder.contentHolder.secondHorizontalList.setVisibility(View.GONE);
			ImageGridHelper.fillImageTable(context, holder.contentHolder.imageTable, segment.content.imageURLs, 9);
		} else if (segment.content.imageURLs != null && segment.content.imageURLs.size() > 1) {
			holder.contentHolder.imageTable.setVisibility(View.GONE);
			holder.contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);

			float itemWidth = getContentWidth();

			float imageWidth;
			// Strip height in dp is a third of the content width less 10, capped at 100: a 300 dp
			// width gives 96.67, and a 340 dp width gives 110, so 100.
			float contentBottomWidth = (itemWidth - 5 - 5) / 3;
			if (contentBottomWidth > 100) {
				imageWidth = 100;
			} else {
				imageWidth = contentBottomWidth;
			}
			// The height is computed in dp and converted to pixels here.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));

			params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
			holder.contentHolder.secondHorizontalList.setLayoutParams(params);
			if (holder.contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
				HorizontalImageAdapter adpter = new HorizontalImageAdapter(context, itemWidth);
				holder.contentHolder.secondHorizontalList.setHorizontalAdapter(adpter);
			}
			((HorizontalImageAdapter) holder.contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(segment.content.imageURLs);
			holder.contentHolder.secondHorizontalList.setOnItemClickListener(new ImageSlideClickListener(this, segment));

		} else {
			holder.contentHolder.imageTable.setVisibility(View.GONE);
			holder.contentHolder.secondHorizontalList.setVisibility(View.GONE);
		}

		// A referenceState of 2 with a non-null reference shows the quote, 3 shows a "deleted"
		// notice, and any other state hides the quote block.
		if (segment.referenceState == 2) {
			SegmentProfile referenceSegment = segment.referenceSegment;
			if (referenceSegment != null) {

				holder.contentHolder.footerContainer.setVisibility(View.VISIBLE);

				TextView textView = (TextView) holder.contentHolder.footerContainer.findViewById(R.id.tv_quote_content);
				// This is the same tv_quote_content view as footerText; the state 3 branch turns
				// it dark gray, so it is set back to black for recycled rows.
				textView.setTextColor(context.getResources().getColor(R.color.black));
				// Footer taps go to onClick under ll_quote, which reports the referenced segment.
				holder.contentHolder.footerContainer.setOnClickListener(this);
				holder.contentHolder.footerContainer.setTag(holder);
				holder.contentHolder.footerText.setText(referenceSegment.content.text);

				if (referenceSegment.content.imageURLs != null && referenceSegment.content.imageURLs.size() == 1) {
					holder.contentHolder.thirdImageTable.setVisibility(View.VISIBLE);
					holder.contentHolder.topHorizontalList.setVisibility(View.GONE);
					ImageGridHelper.fillImageTable(context, holder.contentHolder.thirdImageTable, referenceSegment.content.imageURLs,
							9);
				} else if (referenceSegment.content.imageURLs != null && referenceSegment.content.imageURLs.size() > 1) {
					holder.contentHolder.thirdImageTable.setVisibility(View.GONE);
					holder.contentHolder.topHorizontalList.setVisibility(View.VISIBLE);

					// The quote is narrower than the main content, so its strip height uses
					// getQuoteWidth.
					float itemWidth = getQuoteWidth();

					float imageWidth;
					float contentBottomWidth = (itemWidth - 5 - 5) / 3;
					if (contentBottomWidth > 100) {
						imageWidth = 100;
					} else {
						imageWidth = contentBottomWidth;
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));

					params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
					holder.contentHolder.topHorizontalList.setLayoutParams(params);
					if (holder.contentHolder.topHorizontalList.getHorizontalAdapter() == null) {
						HorizontalImageAdapter topAdpter = new HorizontalImageAdapter(context, itemWidth);
						holder.contentHolder.topHorizontalList.setHorizontalAdapter(topAdpter);
					}
					((HorizontalImageAdapter) holder.contentHolder.topHorizontalList.getHorizontalAdapter())
							.replaceItems(referenceSegment.content.imageURLs);
					holder.contentHolder.topHorizontalList.setOnItemClickListener(new ReferenceImageSlideClickListener(this,
							referenceSegment));

				} else {
					holder.contentHolder.thirdImageTable.setVisibility(View.GONE);
					holder.contentHolder.topHorizontalList.setVisibility(View.GONE);
				}

				if ((referenceSegment.relatedEntity != null && referenceSegment.relatedEntity.eid > 0)
						|| referenceSegment.content.audio != null || referenceSegment.content.webLinkDigest != null
						|| (referenceSegment.referenceEntities != null && referenceSegment.referenceEntities.size() > 0)) {
					float itemWidth = getQuoteWidth();

					holder.contentHolder.bottomHorizontalList.setVisibility(View.VISIBLE);

					if (holder.contentHolder.bottomHorizontalList.getHorizontalAdapter() == null) {
						SegmentAdapter adpter = new SegmentAdapter(context, itemWidth);
						// Media items inside a quote get a gray background.
						adpter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
						holder.contentHolder.bottomHorizontalList.setHorizontalAdapter(adpter);
					}

					((SegmentAdapter) holder.contentHolder.bottomHorizontalList.getHorizontalAdapter()).setSegmentProfile(referenceSegment);

					// This listener reads the bottom strip's adapter when tapped, so it reports
					// the quoted segment's media.
					holder.contentHolder.bottomHorizontalList.setOnItemClickListener(new MediaLinkItemClickListener(this, holder));
				} else {
					holder.contentHolder.bottomHorizontalList.setVisibility(View.GONE);
				}

				holder.contentHolder.bottomTitle.setText(referenceSegment.entity.name);
				// Title taps reach onClick under tl_quote_name, which reports the referenced
				// segment's creator.
				holder.contentHolder.bottomTitle.setOnClickListener(this);
				holder.contentHolder.bottomTitle.setTag(holder);

			} else {
				holder.contentHolder.footerContainer.setVisibility(View.GONE);
				// Listeners and tags are cleared so a recycled row does not report taps for an
				// earlier segment's quote.
				holder.contentHolder.footerContainer.setOnClickListener(null);
				holder.contentHolder.footerContainer.setTag(null);
				holder.contentHolder.footerText.setText(null);
				holder.contentHolder.thirdImageTable.setVisibility(View.GONE);
				holder.contentHolder.topHorizontalList.setVisibility(View.GONE);
				holder.contentHolder.bottomHorizontalList.setVisibility(View.GONE);
				holder.contentHolder.bottomTitle.setText(null);
				holder.contentHolder.bottomTitle.setOnClickListener(null);
			}
		} else if (segment.referenceState == 3) {
			holder.contentHolder.footerContainer.setVisibility(View.VISIBLE);
			holder.contentHolder.footerContainer.setOnClickListener(null);
			holder.contentHolder.footerContainer.setTag(null);
			holder.contentHolder.footerText.setTextColor(context.getResources().getColor(R.color.dark_gray));
			// Only the deleted notice shows; the footer has no click listener, so it does nothing
			// when tapped.
			holder.contentHolder.footerText.setText(context.getString(R.string.ref_seg_deleted));
			holder.contentHolder.thirdImageTable.setVisibility(View.GONE);
			holder.contentHolder.topHorizontalList.setVisibility(View.GONE);
			holder.contentHolder.bottomHorizontalList.setVisibility(View.GONE);
			holder.contentHolder.bottomTitle.setText(null);
			holder.contentHolder.bottomTitle.setOnClickListener(null);
		} else {
			holder.contentHolder.footerContainer.setVisibility(View.GONE);
			holder.contentHolder.footerContainer.setOnClickListener(null);
			holder.contentHolder.footerContainer.setTag(null);
			holder.contentHolder.footerText.setText(null);
			holder.contentHolder.thirdImageTable.setVisibility(View.GONE);
			holder.contentHolder.topHorizontalList.setVisibility(View.GONE);
			holder.contentHolder.bottomHorizontalList.setVisibility(View.GONE);
			holder.contentHolder.bottomTitle.setText(null);
			holder.contentHolder.bottomTitle.setOnClickListener(null);
		}
		
		if (showTitle) {
			holder.groupTitle.setVisibility(View.VISIBLE);
			holder.titleLine.setVisibility(View.VISIBLE);
		} else {
			holder.groupTitle.setVisibility(View.GONE);
			holder.titleLine.setVisibility(View.GONE);
		}
		
		holder.moreLayout.setVisibility(last ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(showTitle ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Same dp width as getContentWidth less two more padding_l4 for the quote's own inset. If
	 * padding is 10, margin 5, avatar 40 and screen 360, the content width is 290 and the quote
	 * width is 270.
	 */
	private float getQuoteWidth() {
		int l4padding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
		int marlin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
		float avatar_width = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));
		int screen_width = DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context));
		float width = screen_width - l4padding - l4padding - marlin - marlin - avatar_width - l4padding - l4padding;
		return width;
	}

	private float getContentWidth() {
		int l4padding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
		int marlin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
		float avatar_width = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));
		int screen_width = DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context));
		// Widths are in dp: screen width less twice padding_l4, twice margin_l4 and the 40 dp
		// avatar resource.
		float width = screen_width - l4padding - l4padding - marlin - marlin - avatar_width;
		return width;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof EntityViewHolder) {
			EntityViewHolder holder = (EntityViewHolder) v.getTag();
			EntitySimpleProfile entity = holder.entity;
			if (listener != null) {
				switch (v.getId()) {
				case R.id.rl_entity:
					listener.onEntityClicked(entity);
					break;
				case R.id.rl_more:
					listener.onEntityMoreClicked(holder.position);
				default:
					break;
				}
			}
		} else if (v.getTag() instanceof SegmentViewHolder) {
			SegmentViewHolder holder = (SegmentViewHolder) v.getTag();
			SegmentProfile segment = holder.segment;
			if (listener != null) {
				switch (v.getId()) {
				case R.id.tv_uname:
					listener.onUserClicked(segment.creator);
					break;
				case R.id.img_eavatar:
				case R.id.tv_ename:
					listener.onEntityClicked(segment.entity);
					break;
				case R.id.ll_quote:
					listener.onSegmentClicked(segment.referenceSegment);
					break;
				case R.id.rl_quote_link:
					listener.onWebLinkClicked(segment.content.webLinkDigest);
					break;
				case R.id.rl_more:
					listener.onMoreClicked();
					break;
				case R.id.tl_quote_name:
					// The quote title reports the creator of the referenced segment, not of the
					// segment in the row.
					listener.onUserClicked(segment.referenceSegment.creator);
					break;
				}
			}
		}
	}
}
