/*
 * Feeds a ListView with SegmentSummary rows. The add, replace and prepend methods edit one backing
 * list, and getView binds each row's header, place, text, media strip, images, quoted segment and
 * counters. Rows are recycled, so getView caches child views in a SegmentViewHolder stored as the
 * tag of the row and of each clickable child, and rewrites holder.position on every bind. onClick
 * reads that position back to find the segment, while the helper listener classes capture the
 * adapter and the bound SegmentSummary and call actionListener directly. Image taps open the photo
 * browser instead. Call setActionListener before taps arrive; onClick ignores taps while it is
 * null.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the shared View.OnClickListener for the header, place, quote and counter views of
 * every row, dispatching by view id in onClick.
 */
public class SegmentListAdapter3 extends ListDataAdapter<SegmentSummary> implements View.OnClickListener {

    /**
     * Used to inflate rows, read strings, colors and dimensions, and build the inner adapters; the
     * helper listener classes read it to open the photo browser.
     */
    final Context context;
    /**
     * Backing list for getCount and getView. It starts empty, and replaceItems may swap in the
     * caller's own list, after which adds and clears change that caller's list too.
     */
    private List<SegmentSummary> segments = new ArrayList<SegmentSummary>(0);

    /**
     * Package-private so the helper listener classes can call it directly; it stays null until
     * setActionListener runs.
     */
    SegmentActionListener actionListener;

    /**
     * Per-row cache of child views. It is the tag of the row and of each view that uses this
     * adapter as click listener, so onClick can get from the tapped view back to the row.
     */
    static class SegmentViewHolder {
        RadioButton likeButton;
        TextView commentView;
        TextView shareView;
        ImageGridHelper views = new ImageGridHelper();
        /**
         * Index of the segment currently bound to this row; getView rewrites it on every bind,
         * because the holder outlives any one position.
         */
        int position;
    }

    /**
     * Callbacks for row taps. onEntityClick serves the entity header, a place entity and media
     * items. onSegmentClick serves both the row body and the quoted segment, and onProfileClick
     * serves both the creator and the quoted segment's creator.
     */
    public interface SegmentActionListener {
        public abstract void onLikeClick(View v, SegmentSummary segment);

        public abstract void onEntityClick(View v, SegmentSummary segment, EntitySimpleProfile entity);

        public abstract void onSegmentClick(View v, SegmentSummary segment, SegmentProfile s);

        public abstract void onPlaceClick(View v, SegmentSummary segment, Location place);

        public abstract void onProfileClick(View v, SegmentSummary segment, UserSimpleProfile user);

        public abstract void onLinkClick(View v, SegmentSummary segment, WebLinkDigest link);

        public abstract void onCommentClick(View v, SegmentSummary segment);

        public abstract void onShareClick(View v, SegmentSummary segment);

    }

    public SegmentListAdapter3(Context context) {
        this.context = context;
    }

    public void setActionListener(SegmentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Keeps the given list itself rather than copying it; a null argument instead empties the
     * current list and keeps the same list object.
     */
    @Override
    public void replaceItems(List<SegmentSummary> segments) {
        if (segments != null) {
            this.segments = segments;
        } else if (this.segments != null) {
            this.segments.clear();
        }
    }

    @Override
    public void addAllItems(List<SegmentSummary> segmentList) {
        // Appends in order; null or empty input leaves the list as it is.
        if (segmentList != null && !segmentList.isEmpty()) {
            if (this.segments == null) {
                this.segments = new ArrayList<SegmentSummary>();
            }
            this.segments.addAll(segmentList);
        }
    }

    public void addSegment(SegmentSummary segment) {
        if (segment != null) {
            if (this.segments == null) {
                this.segments = new ArrayList<SegmentSummary>();
            }
            this.segments.add(segment);
        }
    }

    /*按原顺序插入到列表开头*/
    @Override
    public void setItems(List<SegmentSummary> items) {
        // Example: with [C, D] stored and items [A, B], the loop inserts B at index 0 and then A,
        // giving [A, B, C, D]. Inserting from the last item backwards is what keeps the given
        // order.
        if (items != null && !items.isEmpty()) {
            if (this.segments == null) {
                this.segments = new ArrayList<SegmentSummary>();
            }
            for (int i = items.size() - 1; i >= 0; i--) {
                this.segments.add(0, items.get(i));
            }
        }
    }

    @Override
    public void addItem(SegmentSummary obj) {
        // Delegates to addSegment, so a null item is dropped.
        addSegment(obj);
    }

    @Override
    public List<SegmentSummary> getItems() {
        // Returns the live backing list, so edits made through it change what the adapter shows.
        return this.segments;
    }

    @Override
    public int getCount() {
        return this.segments != null ? this.segments.size() : 0;
    }

    @Override
    public SegmentSummary getItem(int position) {
        return getSegment(position);
    }

    /**
     * For a position outside the list, List.get throws IndexOutOfBoundsException; null comes back
     * only when the list itself is null.
     */
    public SegmentSummary getSegment(int position) {
        return this.segments != null ? this.segments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when items are prepended or removed.
        return position;
    }

    @Override
    public void clearItems() {
        if (this.segments != null) {
            this.segments.clear();
        }
    }


    /**
     * Rebinds every part of the row on each call. Each optional section is either filled or
     * explicitly hidden and reset, because a recycled row still carries the previous segment's
     * state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read straight from the list; getCount reports 0 while the list is null, so a bind only
        // asks for an index inside it.
        SegmentSummary segment = segments.get(position);
        SegmentViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_segment_item_layout, null);
            holder = new SegmentViewHolder();
            holder.views.nameView = (TextView) convertView.findViewById(R.id.tv_ename);
            holder.views.timeView = (TextView) convertView.findViewById(R.id.tv_uname);
            holder.views.avatarView = (ImageView) convertView.findViewById(R.id.img_eavatar);
            holder.views.dateView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.views.captionView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.views.imageTable = (TableLayout) convertView.findViewById(R.id.tl_images);
            holder.views.secondHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_image);
            holder.views.horizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.horizontal_list_view);
            holder.views.levelIcon = (ImageView) convertView.findViewById(R.id.iv_visible);
            holder.views.headerBar = (RelativeLayout) convertView.findViewById(R.id.rl_realscene);
            holder.views.verifiedIcon = (ImageView) convertView.findViewById(R.id.iv_seg_type);
            holder.views.genderIcon = (ImageView) convertView.findViewById(R.id.iv_realscene);
            holder.views.footerContainer = (LinearLayout) convertView.findViewById(R.id.ll_quote);
            holder.views.bottomTitle = (TextView) convertView.findViewById(R.id.tl_quote_name);
            holder.views.footerText = (TextView) convertView.findViewById(R.id.tv_quote_content);
            holder.views.thirdImageTable = (TableLayout) convertView.findViewById(R.id.tl_quote_images);
            holder.views.topHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote_images);
            holder.views.bottomHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote);
            holder.views.bottomSubtitle = (TextView) convertView.findViewById(R.id.tv_place);
            holder.likeButton = (RadioButton) convertView.findViewById(R.id.tv_like);
            holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.shareView = (TextView) convertView.findViewById(R.id.tv_share);
            // The three counter views are made visible and wired once, when the row is created;
            // later binds only change their text and checked state.
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.VISIBLE);
            holder.shareView.setVisibility(View.VISIBLE);
            holder.views.nameView.setOnClickListener(this);
            holder.views.avatarView.setOnClickListener(this);
            holder.views.timeView.setOnClickListener(this);
            holder.views.bottomSubtitle.setOnClickListener(this);
            // Any view given this adapter as click listener needs the holder as its tag, because
            // onClick casts view.getTag() to SegmentViewHolder.
            holder.views.avatarView.setTag(holder);/*实体对象*/
            holder.views.nameView.setTag(holder);
            holder.views.timeView.setTag(holder);
            holder.views.bottomSubtitle.setTag(holder);
            // Position is also written in the reuse branch below, so taps resolve to the segment
            // currently shown.
            holder.position = position;
            convertView.setTag(holder);
            holder.likeButton.setOnClickListener(this);
            holder.commentView.setOnClickListener(this);
            holder.shareView.setOnClickListener(this);
            holder.shareView.setTag(holder);/*分享对象*/
            holder.likeButton.setTag(holder);
            holder.commentView.setTag(holder);
        } else {
            // Reused row: the cached holder comes from the row's tag and is pointed at the new
            // position, which onClick uses to look up the segment.
            holder = (SegmentViewHolder) convertView.getTag();
            holder.position = position;
        }
        // A new listener per bind captures the current SegmentSummary, so a tap on the row body
        // reports this segment, not the one first bound to the recycled view.
        convertView.setOnClickListener(new SegmentClickListener2(this, segment));

        ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(segment.segment.entity.avatarURL),
                holder.views.avatarView, ImageOptions.getFadeOptions());
        holder.views.nameView.setText(segment.segment.entity.name);
        holder.views.timeView.setText(segment.segment.creator.name);
        String timeString;
        // The date line is the post_from string followed by DateUtils' relative form of
        // createTime.
        timeString = context.getString(R.string.post_from)
                + DateUtils.toRelativeTime(segment.segment.createTime);
        holder.views.dateView.setText(timeString);

        //位置信息

        if (segment.segment.placeEntity != null) {
            // A place entity wins over a raw location, matching the order onClick uses for
            // tv_place; with neither, the subtitle is hidden.
            holder.views.bottomSubtitle.setVisibility(View.VISIBLE);
            holder.views.bottomSubtitle.setText(segment.segment.placeEntity.name);
            holder.views.bottomSubtitle.setTag(holder);
        } else if (segment.segment.location != null) {
            holder.views.bottomSubtitle.setVisibility(View.VISIBLE);

            // Joins city and address with a middle dot: city A and address B give A·B.
            holder.views.bottomSubtitle.setText(String.format("%s·%s",
                    segment.segment	.location.city, segment.segment.location.address));
            holder.views.bottomSubtitle.setTag(holder);
        } else {
            holder.views.bottomSubtitle.setVisibility(View.GONE);
        }

        // Empty or null text hides the caption; otherwise it is shown and filled, so a recycled
        // row never keeps old text visible.
        if (TextUtils.isEmpty(segment.segment.content.text)) {
            holder.views.captionView.setVisibility(View.GONE);
        } else {
            holder.views.captionView.setVisibility(View.VISIBLE);
            holder.views.captionView.setText(segment.segment.content.text);
        }


        /*各种媒体组*/
        if ((segment.segment.relatedEntity != null && segment.segment.relatedEntity.eid > 0)
                || segment.segment.content.audio != null
                || segment.segment.content.webLinkDigest != null
                || (segment.segment.referenceEntities != null && segment.segment.referenceEntities.size() > 0)) {
            // The media strip is shown when any of four sources exists: a related entity with eid
            // above 0, audio, a web link digest, or a non-empty reference entity list.
            holder.views.horizontalList.setVisibility(View.VISIBLE);
            /*避免重复设置Adapter*/
            if (holder.views.horizontalList.getHorizontalAdapter() == null) {
                // The SegmentAdapter is built once per row with the main content width; later
                // binds only rebind it through setSegmentProfile.
                float width = contentWidth();
                SegmentAdapter adapter = new SegmentAdapter(this.context, width);
                holder.views.horizontalList.setHorizontalAdapter(adapter);
            }
            ((SegmentAdapter) holder.views.horizontalList.getHorizontalAdapter()).setSegmentProfile(segment.segment);
            // A fresh listener per bind ties media taps to the current segment, looking items up
            // by index in this row's adapter.
            holder.views.horizontalList.setOnItemClickListener(new MediaLinkClickListener(this, holder, segment));
        } else {
            holder.views.horizontalList.setVisibility(View.GONE);
        }

		/* 牌照集合组 */
        if (segment.segment.content.imageURLs != null &&
                segment.segment.content.imageURLs.size() == 1) {/*单张图片*/

            // A single image goes into the table, with 9 passed to fillImageTable, and the
            // horizontal strip is hidden.
            holder.views.imageTable.setVisibility(View.VISIBLE);
            holder.views.secondHorizontalList.setVisibility(View.GONE);
            ImageGridHelper.fillImageTable(this.context, holder.views.imageTable,
                    segment.segment.content.imageURLs, 9);
        } else if (segment.segment.content.imageURLs != null &&
                segment.segment.content.imageURLs.size() > 1) {/*多张图片*/

            holder.views.imageTable.setVisibility(View.GONE);
            holder.views.secondHorizontalList.setVisibility(View.VISIBLE);

			/*不同size 布置Listview*/
            float width = contentWidth();
            float leftPadding = 5.0F;
            float rightPadding = 5.0F;
            // Strip height is a third of the content width minus 10 dp of padding, capped at 100
            // dp. A width of 304 gives (304 - 10) / 3 = 98 dp, while 340 gives 110, which the cap
            // lowers to 100.
            float horizontalSpacing = ((width - leftPadding - rightPadding)
                    / 3.0F);
            /*防止图片集合过大*/
            if (horizontalSpacing > 100.0F) {
                horizontalSpacing = 100.0F;
            }
            // The height goes through DeviceUtils.dpToPx into new layout params set on every bind,
            // with the margin_l8 dimension as top margin.
            LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, horizontalSpacing));

            horizontalLayoutParams.setMargins(0, context.getResources().getDimensionPixelSize(
                    R.dimen.margin_l8), 0, 0);
            holder.views.secondHorizontalList.setLayoutParams(horizontalLayoutParams);

            // The image adapter is created once per row with the uncapped content width; later
            // binds only replace its URL list.
            if (holder.views.secondHorizontalList.getHorizontalAdapter() == null) {
                HorizontalImageAdapter adapter = new HorizontalImageAdapter(
                        this.context, width);
                holder.views.secondHorizontalList.setHorizontalAdapter(adapter);
            }
            ((HorizontalImageAdapter) holder.views.secondHorizontalList.getHorizontalAdapter()).replaceItems(
                    segment.segment.content.imageURLs);
            // The listener takes the current summary, so an image tap opens the browser on this
            // segment's URLs.
            holder.views.secondHorizontalList.setOnItemClickListener(new SegmentImageClickListener2(this, segment));
        } else {
            // A null or empty image list hides both image views.
            holder.views.imageTable.setVisibility(View.GONE);
            holder.views.secondHorizontalList.setVisibility(View.GONE);
        }

		/* 引用集合组 */
        if (segment.segment.referenceState == 2) {/*引用动态存在*/

            // referenceState 2 with a reference segment shows the quote block, and 3 shows a grey
            // deleted notice. Any other value, or state 2 with no segment, hides the block and
            // clears its text and listeners.
            final SegmentProfile referenceSegment = segment.segment.referenceSegment;
            if (referenceSegment != null) {
                holder.views.footerContainer.setVisibility(View.VISIBLE);
                final TextView footerText = (TextView) holder.views.footerContainer.findViewById(R.id.tv_quote_content);
                // Resets the color because the deleted branch turns this text dark gray and rows
                // are reused.
                footerText.setTextColor(context.getResources().getColor(R.color.black));
                // Footer and title taps reach onClick under ll_quote and tl_quote_name, which
                // report the quoted segment and its creator.
                holder.views.footerContainer.setOnClickListener(SegmentListAdapter3.this);
                holder.views.footerContainer.setTag(holder);/*引用实体*/
                holder.views.footerText.setText(referenceSegment.content.text);

                // Same single-versus-multiple image split as the main content, but measured with
                // referenceContentWidth and the layout_margin_tiny top margin.
                if (referenceSegment.content.imageURLs != null &&
                        referenceSegment.content.imageURLs.size() == 1) {/*单张图片*/

                    holder.views.thirdImageTable.setVisibility(View.VISIBLE);
                    holder.views.topHorizontalList.setVisibility(View.GONE);
                    ImageGridHelper.fillImageTable(this.context, holder.views.thirdImageTable,
                            referenceSegment.content.imageURLs, 9);
                } else if (referenceSegment.content.imageURLs != null &&
                        referenceSegment.content.imageURLs.size() > 1) {/*多张图片*/

                    holder.views.thirdImageTable.setVisibility(View.GONE);
                    holder.views.topHorizontalList.setVisibility(View.VISIBLE);

			/*不同size 布置Listview*/
                    float width = referenceContentWidth();
                    float leftPadding = 5.0F;
                    float rightPadding = 5.0F;
                    // The narrower reference width uses the same formula: 296 gives (296 - 10) /
                    // 3, about 95.3 dp, under the 100 dp cap.
                    float horizontalSpacing = ((width - leftPadding - rightPadding)
                            / 3.0F);
            /*防止图片集合过大*/
                    if (horizontalSpacing > 100.0F) {
                        horizontalSpacing = 100.0F;
                    }
                    LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, horizontalSpacing));

                    horizontalLayoutParams.setMargins(0, context.getResources().getDimensionPixelSize(
                            R.dimen.layout_margin_tiny), 0, 0);
                    holder.views.topHorizontalList.setLayoutParams(horizontalLayoutParams);

                    if (holder.views.topHorizontalList.getHorizontalAdapter() == null) {
                        HorizontalImageAdapter adapter = new HorizontalImageAdapter(
                                this.context, width);
                        holder.views.topHorizontalList.setHorizontalAdapter(adapter);
                    }
                    ((HorizontalImageAdapter) holder.views.topHorizontalList.getHorizontalAdapter()).replaceItems(
                            referenceSegment.content.imageURLs);
                    // Image taps in the quote open the photo browser on the quoted segment's URLs,
                    // not the outer segment's.
                    holder.views.topHorizontalList.setOnItemClickListener(new ReferenceImageClickListener(this, referenceSegment));
                } else {
                    holder.views.thirdImageTable.setVisibility(View.GONE);
                    holder.views.topHorizontalList.setVisibility(View.GONE);
                }

                /*各种媒体组*/
                if ((referenceSegment.relatedEntity != null && referenceSegment.relatedEntity.eid > 0)
                        || referenceSegment.content.audio != null
                        || referenceSegment.content.webLinkDigest != null
                        || (referenceSegment.referenceEntities != null && referenceSegment.referenceEntities.size() > 0)) {
                    // Same four conditions as the main media strip, checked on the quoted segment.
                    float width=referenceContentWidth();
                    holder.views.bottomHorizontalList.setVisibility(View.VISIBLE);
                    /*避免重复设置Adapter*/
                    if (holder.views.bottomHorizontalList.getHorizontalAdapter() == null) {
                        SegmentAdapter adapter = new SegmentAdapter(this.context, width);
                        // The gray item background is set only when the adapter is first created,
                        // since the adapter stays with the row.
                        adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
                        holder.views.bottomHorizontalList.setHorizontalAdapter(adapter);
                    }
                    ((SegmentAdapter) holder.views.bottomHorizontalList.getHorizontalAdapter()).setSegmentProfile(referenceSegment);
                    // The listener gets the outer summary, so entity and link callbacks report the
                    // row's segment along with the quoted item.
                    holder.views.bottomHorizontalList.setOnItemClickListener(new ReferenceMediaClickListener(this, holder, segment));
                } else {
                    holder.views.bottomHorizontalList.setVisibility(View.GONE);
                }

                holder.views.bottomTitle.setText(referenceSegment.entity.name);
                holder.views.bottomTitle.setOnClickListener(SegmentListAdapter3.this);
                holder.views.bottomTitle.setTag(holder);/*引用用户*/
            } else {
                // State 2 without a reference segment is cleared the same way as an unknown state.
                holder.views.footerContainer.setVisibility(View.GONE);
                holder.views.footerContainer.setOnClickListener(null);
                holder.views.footerContainer.setTag(null);
                holder.views.footerText.setText(null);
                holder.views.thirdImageTable.setVisibility(View.GONE);
                holder.views.topHorizontalList.setVisibility(View.GONE);
                holder.views.bottomHorizontalList.setVisibility(View.GONE);
                holder.views.bottomTitle.setText(null);
                holder.views.bottomTitle.setOnClickListener(null);
            }

        } else if (segment.segment.referenceState == 3) {/*引用动态已删除*/
            // Deleted quote: the footer stays visible with a dark gray notice but has no listener
            // or tag, so a tap on it never reaches onClick.
            holder.views.footerContainer.setVisibility(View.VISIBLE);
            holder.views.footerContainer.setOnClickListener(null);
            holder.views.footerContainer.setTag(null);
            holder.views.footerText.setTextColor(context.getResources().getColor(R.color.dark_gray));
            holder.views.footerText.setText(context.getString(R.string.ref_seg_deleted));
            holder.views.thirdImageTable.setVisibility(View.GONE);
            holder.views.topHorizontalList.setVisibility(View.GONE);
            holder.views.bottomHorizontalList.setVisibility(View.GONE);
            holder.views.bottomTitle.setText(null);
            holder.views.bottomTitle.setOnClickListener(null);
        } else {
            // No quote: hide the block and drop the text and listeners left by an earlier bind.
            holder.views.footerContainer.setVisibility(View.GONE);
            holder.views.footerContainer.setOnClickListener(null);
            holder.views.footerContainer.setTag(null);
            holder.views.footerText.setText(null);
            holder.views.thirdImageTable.setVisibility(View.GONE);
            holder.views.topHorizontalList.setVisibility(View.GONE);
            holder.views.bottomHorizontalList.setVisibility(View.GONE);
            holder.views.bottomTitle.setText(null);
            holder.views.bottomTitle.setOnClickListener(null);
        }

        /*转发，评论，赞 ***/
        holder.likeButton.setChecked(segment.isLiked);
        // Each counter shows its number only when it is above 0, and empty text otherwise; missing
        // stats clears all three. For example, likeCount 0 and commentCount 12 give an empty like
        // label and 12.
        if (segment.stats != null) {
            if (segment.stats.likeCount > 0) {
                holder.likeButton.setText(String.valueOf(segment.stats.likeCount));
            } else {
                holder.likeButton.setText("");
            }

            if (segment.stats.commentCount > 0) {
                holder.commentView.setText(String.valueOf(segment.stats.commentCount));
            } else {
                holder.commentView.setText("");
            }
            if (segment.stats.transCount > 0) {
                holder.shareView.setText(String.valueOf(segment.stats.transCount));
            } else {
                holder.shareView.setText("");
            }
        } else {

            holder.likeButton.setText("");
            holder.commentView.setText("");
            holder.shareView.setText("");
        }
        return convertView;
    }


    /**
     * Width in dp for quoted media: the contentWidth result minus two more padding_l4 margins,
     * with each term converted by DeviceUtils.pxToDp. If padding_l4 and margin_l4 convert to 4 and
     * dp_40 to 40, a 360 dp screen gives 360 - 4 - 4 - 4 - 4 - 40 - 4 - 4 = 296.
     */
    private float referenceContentWidth() {
        int smallMargin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
        int padding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
        float width = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));
        return DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(this.context))
                - smallMargin - smallMargin - padding - padding - width - smallMargin - smallMargin;
    }

    /**
     * Screen width minus two padding_l4, two margin_l4 and one dp_40, all in dp. With the same
     * example values, 360 - 8 - 8 - 40 = 304; it sizes the main image and media strips.
     */
    private float contentWidth() {
        int smallMargin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
        int padding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
        float width = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));
        return   DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(this.context))
                - smallMargin - smallMargin - padding - padding - width;
    }

    /** ******************以下全是链接点击事件************************ */
    @Override
    public void onClick(View view) {
        // Every view wired to this listener carries the holder tag, which yields the row's current
        // position and segment.
        SegmentViewHolder holder = (SegmentViewHolder) view.getTag();
        SegmentSummary segment = getSegment(holder.position);
        // Taps are dropped while no action listener is set.
        if (this.actionListener != null) {
            switch (view.getId()) {
                // Same preference as the subtitle binding: place entity first, then raw location;
                // with neither, nothing is reported.
                case R.id.tv_place:
                    if (segment.segment.placeEntity != null) {
                        this.actionListener.onEntityClick(view, segment, segment.segment.placeEntity);
                    } else if (segment.segment.location != null) {
                        this.actionListener.onPlaceClick(view, segment, segment.segment.location);
                    }
                    break;
                // tv_uname is the view bound to the creator's name, so it reports the creator's
                // profile.
                case R.id.tv_uname:
                    this.actionListener.onProfileClick(view, segment, segment.segment.creator);
                    break;
                // Only reachable while a quote is present, since the other reference branches
                // remove this listener.
                case R.id.ll_quote:
                    this.actionListener.onSegmentClick(view, segment,
                            segment.segment.referenceSegment);
                    break;
                case R.id.tl_quote_name:
                    this.actionListener.onProfileClick(view, segment,
                            segment.segment.referenceSegment.creator);
                    break;
                case R.id.rl_quote_link:
                    this.actionListener.onLinkClick(view, segment,
                            segment.segment.content.webLinkDigest);
                    break;
                // Avatar and name both report the segment's entity.
                case R.id.img_eavatar:
                case R.id.tv_ename:
                    this.actionListener.onEntityClick(view, segment, segment.segment.entity);
                    break;
                // The three counters only notify the listener; the adapter changes neither isLiked
                // nor the counts here.
                case R.id.tv_like:
                    this.actionListener.onLikeClick(view, segment);
                    break;
                case R.id.tv_comment:
                    this.actionListener.onCommentClick(view, segment);
                    break;
                case R.id.tv_share :
                    this.actionListener.onShareClick(view, segment);
                    break;
                default:
                    break;
            }
        }
    }
}
