/*
 * Binds a list of segment summaries to list rows and routes taps inside those rows to an
 * OnSegmentActionListener. getView inflates a row only when no recycled view is given. It caches
 * the widgets in a ViewHolder stored as tags. On every bind it rewrites each section: header,
 * place, caption, media strip, images, upload status, quote box and social buttons. Fixed widgets
 * share the adapter's onClick, which finds the row through the holder's position. Nested strips
 * get small listener objects that capture the row's summary directly.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * Segment Adapter
 */
public class SegmentListAdapter4 extends ListDataAdapter implements View.OnClickListener {


    /**
     * Segment Action Listener
     */
    public static interface OnSegmentActionListener {
        /**
         * Every callback receives the tapped view and the row's summary. The optional third
         * argument is the tapped part, taken from the summary's segment or from its quoted
         * segment.
         */
        public void onUserClick(View view, SegmentSummary segmentSummary, UserSimpleProfile user);

        public void onEntityClick(View view, SegmentSummary segmentSummary, EntitySimpleProfile entity);

        public void onLocationClick(View view, SegmentSummary segmentSummary, Location location);

        public void onWebLinkClick(View view, SegmentSummary segmentSummary, WebLinkDigest webLinkDigest);

        /**
         * Fired for the whole row with the row's own segment, and for the quote box with the
         * quoted segment.
         */
        public void onReferenceClick(View view, SegmentSummary segmentSummary, SegmentProfile profile);

        public void onLikeClick(View view, SegmentSummary segmentSummary);

        public void onCommentClick(View view, SegmentSummary segmentSummary);

        public void onShareClick(View view, SegmentSummary segmentSummary);
    }


    /**
     * Serves inflation, resources and dp conversions. It is also the context the image listeners
     * use to open the photo browser.
     */
    final Context context;
    /**
     * Starts empty. replaceItems can swap in the caller's own list object, after which this
     * adapter and the caller share one list.
     */
    private List<SegmentSummary> summaries = new ArrayList<SegmentSummary>(0);

    /**
     * Package-visible so the helper click listeners can call it directly.
     */
    OnSegmentActionListener listener;

    /**
     * Only decides whether the like, comment and share buttons appear; null hides them on every
     * row.
     */
    private EntityProfile entity;

    public SegmentListAdapter4(Context context) {
        this.context = context;
    }

    public void setListener(OnSegmentActionListener listener) {
        this.listener = listener;
    }

    public void setEntity(EntityProfile entity) {
        this.entity = entity;
        // Refreshes at once because the entity changes button visibility on every row. The list
        // mutators below do not notify; the caller has to.
        notifyDataSetChanged();
    }

    @Override
    public void replaceItems(List list) {
        // A non-null list is adopted by reference, not copied. A null list clears the current
        // contents instead, so a later clear or add also changes whatever list was last passed in.
        if (list != null) {
            this.summaries = list;
        } else {
            if (null != summaries) {
                summaries.clear();
            }
        }
    }

    @Override
    public void addAllItems(List list) {
        // Appends in order at the tail. Null or empty input leaves the list unchanged.
        if (list != null && !list.isEmpty()) {
            if (summaries == null) {
                summaries = new ArrayList<>();
            }
            summaries.addAll(list);
        }
    }

    public void addSegment(SegmentSummary segmentSummary) {
        // Null summaries are dropped, so this path never adds an empty row.
        if (segmentSummary != null) {
            if (summaries == null) {
                summaries = new ArrayList<>();
            }
            summaries.add(segmentSummary);
        }
    }


    /**
     * Inserts the items at the head of the list, keeping their order.
     */
    @Override
    public void setItems(List list) {
        if (list != null && !list.isEmpty()) {
            if (summaries == null) {
                summaries = new ArrayList<>();
            }
            // Walking backwards and inserting each item at index 0 keeps the input order. For
            // example, existing [x] plus [a, b, c] becomes [c, x], then [b, c, x], then [a, b, c,
            // x].
            for (int i = list.size() - 1; i >= 0; i--) {
                ((List) summaries).add(0, list.get(i));
            }
        }
    }

    @Override
    public List<SegmentSummary> getItems() {
        // Returns the live list, not a copy.
        return summaries;
    }

    @Override
    public void addItem(Object segmentSummary) {
        // Anything that is not a SegmentSummary fails the cast here.
        addSegment((SegmentSummary) segmentSummary);
    }

    @Override
    public int getCount() {
        return null != summaries ? summaries.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getSummary(i);
    }

    public SegmentSummary getSummary(int i) {
        // Positions come from the list view and stay within getCount. A null list yields null.
        return null != summaries ? summaries.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift when setItems inserts at the head.
        return i;
    }

    @Override
    public void clearItems() {
        if (null != summaries) {
            summaries.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read first so that every section below binds from this position's summary.
        final SegmentSummary summary = summaries.get(position);
        ViewHolder vh;
        // Widgets are looked up and the adapter's listeners attached only for a new row. Recycled
        // rows reuse the holder stored as the view's tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_segment_in_entity_item_layout, null);

            vh = new ViewHolder();

            vh.views.timeView = (TextView) convertView.findViewById(R.id.tv_uname);
            vh.views.rightContainer = (LinearLayout) convertView.findViewById(R.id.info_layout);
            vh.views.leftContainer = (LinearLayout) convertView.findViewById(R.id.time_layout);
            vh.views.extraView = (TextView) convertView.findViewById(R.id.tv_time_year);
            vh.views.contentView = (TextView) convertView.findViewById(R.id.tv_time_month_and_day);
            vh.views.dateView = (TextView) convertView.findViewById(R.id.tv_time);
            vh.views.captionView = (TextView) convertView.findViewById(R.id.tv_content);
            vh.views.imageTable = (TableLayout) convertView.findViewById(R.id.tl_images);
            vh.views.secondHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_image);
            vh.views.horizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.horizontal_list_view);
            vh.views.levelIcon = (ImageView) convertView.findViewById(R.id.iv_visible);
            vh.views.headerBar = (RelativeLayout) convertView.findViewById(R.id.rl_realscene);
            vh.views.verifiedIcon = (ImageView) convertView.findViewById(R.id.iv_seg_type);
            vh.views.genderIcon = (ImageView) convertView.findViewById(R.id.iv_realscene);
            vh.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            vh.retryProgress = (ProgressBar) convertView.findViewById(R.id.pb_retry);

            vh.views.footerContainer = (LinearLayout) convertView.findViewById(R.id.ll_quote);
            vh.views.bottomTitle = (TextView) convertView.findViewById(R.id.tl_quote_name);
            vh.views.footerText = (TextView) convertView.findViewById(R.id.tv_quote_content);
            vh.views.thirdImageTable = (TableLayout) convertView.findViewById(R.id.tl_quote_images);
            vh.views.topHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote_images);
            vh.views.bottomHorizontalList = (AutoHorizontalListView) convertView.findViewById(R.id.hlv_quote);
            vh.views.bottomSubtitle = (TextView) convertView.findViewById(R.id.tv_place);
            vh.views.countView = (TextView) convertView.findViewById(R.id.tv_upload_status);

            vh.likeButton = (RadioButton) convertView.findViewById(R.id.tv_like);
            vh.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
            vh.shareView = (TextView) convertView.findViewById(R.id.tv_share);
            // The adapter handles these taps itself. Each view carries the holder as its tag, so
            // onClick can reach the position, and for the status label it can update the label in
            // place.
            vh.views.timeView.setOnClickListener(this);
            vh.views.bottomSubtitle.setOnClickListener(this);
            vh.views.countView.setOnClickListener(this);
            vh.views.timeView.setTag(vh);
            vh.views.bottomSubtitle.setTag(vh);
            vh.views.countView.setTag(vh);
            vh.position = position;
            convertView.setTag(vh);

            vh.likeButton.setOnClickListener(this);
            vh.commentView.setOnClickListener(this);
            vh.shareView.setOnClickListener(this);
            vh.shareView.setTag(vh);
            vh.likeButton.setTag(vh);
            vh.commentView.setTag(vh);
        } else {
            // The position must be refreshed on reuse. Otherwise onClick would act on whichever
            // summary this view showed before.
            vh = (ViewHolder) convertView.getTag();
            vh.position = position;
        }

        // A fresh listener per bind captures this row's summary, since the recycled view may have
        // shown another one.
        convertView.setOnClickListener(new SegmentClickListener3(this, summary));
        vh.views.timeView.setVisibility(View.VISIBLE);
        vh.views.timeView.setText(summary.segment.creator.name);
        // The creation time is spread over three labels: the year, month and day joined by a
        // slash, and the value from getHourMinute.
        vh.views.extraView.setText(DateUtils.getYear(summary.segment.createTime));
        vh.views.contentView.setText(DateUtils.getMonth(summary.segment.createTime) + "/" + DateUtils.getDay(summary.segment.createTime));
        vh.views.dateView.setText(DateUtils.getHourMinute(summary.segment.createTime));

        final Session session = SessionManager.getInstance().getSession();
        // The visibility icon appears only on the current user's own segments. visibleType 1 and 2
        // pick the self and us drawables, and 4 defers to entityVtype with the same mapping. Any
        // other value hides the icon; INVISIBLE rather than GONE keeps its space in the row.
        if (summary.segment.creator.uid == session.uid) {
            vh.views.levelIcon.setVisibility(View.VISIBLE);
            if (summary.segment.visibleType == 1) {
                vh.views.levelIcon.setImageResource(R.drawable.ic_seg_visible_self_gray);
            } else if (summary.segment.visibleType == 2) {
                vh.views.levelIcon.setImageResource(R.drawable.ic_seg_visible_us_gray);
            } else if (summary.segment.visibleType == 4) {
                if (summary.segment.entityVtype == 1) {
                    vh.views.levelIcon.setImageResource(R.drawable.ic_seg_visible_self_gray);
                } else if (summary.segment.entityVtype == 2) {
                    vh.views.levelIcon.setImageResource(R.drawable.ic_seg_visible_us_gray);
                } else {
                    vh.views.levelIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                vh.views.levelIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            vh.views.levelIcon.setVisibility(View.INVISIBLE);
        }

        // A place entity takes precedence over a raw location, matching the order onClick checks
        // for tv_place. The location text is the city and the address joined by a middle dot.
        if (summary.segment.placeEntity != null) {
            vh.views.bottomSubtitle.setVisibility(View.VISIBLE);
            vh.views.bottomSubtitle.setText(summary.segment.placeEntity.name);
            vh.views.bottomSubtitle.setTag(vh);
        } else if (summary.segment.location != null) {
            vh.views.bottomSubtitle.setVisibility(View.VISIBLE);
            vh.views.bottomSubtitle.setText(String.format("%s\u00B7%s", summary.segment.location.city, summary.segment.location.address));
            vh.views.bottomSubtitle.setTag(vh);
        } else {
            vh.views.bottomSubtitle.setVisibility(View.GONE);
        }

        // Null or empty text hides the caption, so no blank gap is left.
        if (TextUtils.isEmpty(summary.segment.content.text)) {
            vh.views.captionView.setVisibility(View.GONE);
        } else {
            vh.views.captionView.setVisibility(View.VISIBLE);
            vh.views.captionView.setText(summary.segment.content.text);
        }


        // Because && binds tighter than ||, the strip shows if there is a related entity with a
        // positive eid, audio, a web link digest, or at least one reference entity.
        if (summary.segment.relatedEntity != null && summary.segment.relatedEntity.eid > 0 || summary.segment.content.audio != null || summary.segment.content.webLinkDigest != null || summary.segment.referenceEntities != null && summary.segment.referenceEntities.size() > 0) {
            vh.views.horizontalList.setVisibility(View.VISIBLE);

            // The nested adapter is created once per holder, sized from getMediaWidth. Later binds
            // only hand it the new segment.
            if (vh.views.horizontalList.getHorizontalAdapter() == null) {
                float horizontalListHeight = getMediaWidth();
                final SegmentAdapter mAdapter = new SegmentAdapter(context, horizontalListHeight);
                vh.views.horizontalList.setHorizontalAdapter(mAdapter);
            }
            ((SegmentAdapter) vh.views.horizontalList.getHorizontalAdapter()).setSegmentProfile(summary.segment);
            // Rebinding the listener with this holder and summary keeps tap dispatch in step with
            // the profile just set.
            vh.views.horizontalList.setOnItemClickListener(new MediaLinkClickListener2(this, vh, summary));
        } else {
            vh.views.horizontalList.setVisibility(View.GONE);
        }

        // Exactly one image goes to the image table, and two or more go to the horizontal strip. A
        // null or empty list hides both.
        if (summary.segment.content.imageURLs != null && summary.segment.content.imageURLs.size() == 1) {
            vh.views.imageTable.setVisibility(View.VISIBLE);
            vh.views.secondHorizontalList.setVisibility(View.GONE);
            ImageGridHelper.fillImageTable(context, vh.views.imageTable, summary.segment.content.imageURLs, 9);
        } else if (summary.segment.content.imageURLs != null && summary.segment.content.imageURLs.size() > 1) {
            vh.views.imageTable.setVisibility(View.GONE);
            vh.views.secondHorizontalList.setVisibility(View.VISIBLE);
            float mWidth = getMediaWidth();

            // Thumbnail height is a third of the media width after two 5 dp gaps, capped at 100
            // dp. For example, a 304 dp width gives (304 - 10) / 3 = 98 dp, while 355 dp gives
            // 115, which is cut to 100.
            float size = (mWidth - 5.0F - 5.0F) / 3.0F;
            if (size > 100) {
                size = 100;
            }
            // The dp height is converted back to pixels for the strip's layout params, with the
            // margin_l8 dimension as the top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, size));
            params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_l8), 0, 0);
            vh.views.secondHorizontalList.setLayoutParams(params);
            // Like the media strip, the image adapter is created once per holder and refilled with
            // this segment's URLs on every bind.
            if (vh.views.secondHorizontalList.getHorizontalAdapter() == null) {

                final HorizontalImageAdapter mAdapter = new HorizontalImageAdapter(context, mWidth);
                vh.views.secondHorizontalList.setHorizontalAdapter(mAdapter);
            }
            ((HorizontalImageAdapter) vh.views.secondHorizontalList.getHorizontalAdapter()).replaceItems(summary.segment.content.imageURLs);
            vh.views.secondHorizontalList.setOnItemClickListener(new ImageClickListener(this, summary));
        } else {
            vh.views.imageTable.setVisibility(View.GONE);
            vh.views.secondHorizontalList.setVisibility(View.GONE);
        }

        // requestState drives the status label. 0, 4 and 5 show the waiting text and 1 the sending
        // text. 3 shows the retry text in the selector color, and any other value hides the label;
        // onClick resends on a tap.
        switch (summary.segment.requestState) {
            case 0:
            case 4:
            case 5:
                vh.views.countView.setVisibility(View.VISIBLE);
                vh.views.countView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                vh.views.countView.setText(R.string.label_seg_waiting);
                break;
            case 1:
                vh.views.countView.setVisibility(View.VISIBLE);
                vh.views.countView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                vh.views.countView.setText(R.string.label_seg_sending);
                break;
            case 3:
                vh.views.countView.setVisibility(View.VISIBLE);
                vh.views.countView.setTextColor(context.getResources().getColor(R.color.text_color_default_selector));
                vh.views.countView.setText(R.string.label_seg_retry);
                break;
            default:
                vh.views.countView.setVisibility(View.GONE);
                break;
        }
        // referenceState 2 shows the quoted segment when it is present, and 3 shows a deleted
        // notice. Anything else hides the quote box. The branches that do not show a quote clear
        // text, listeners and tags, so a recycled row cannot keep the previous row's quote.
        if (summary.segment.referenceState == 2) {
            final SegmentProfile profile = summary.segment.referenceSegment;
            if (profile != null) {
                vh.views.footerContainer.setVisibility(View.VISIBLE);
                // This lookup returns the same TextView as footerText. Resetting it to black
                // undoes the dark gray that the deleted-notice branch may have left on a recycled
                // row.
                TextView referenceFrom = (TextView) vh.views.footerContainer.findViewById(R.id.tv_quote_content);
                referenceFrom.setTextColor(context.getResources().getColor(R.color.black));

                // The quote box gets the adapter as listener and the holder as tag only here, so
                // tapping it reaches onClick only while a quote is shown.
                vh.views.footerContainer.setOnClickListener(this);
                vh.views.footerContainer.setTag(vh);
                vh.views.footerText.setText(profile.content.text);
                if (profile.content.imageURLs != null && profile.content.imageURLs.size() == 1) {
                    vh.views.thirdImageTable.setVisibility(View.VISIBLE);
                    vh.views.topHorizontalList.setVisibility(View.GONE);
                    ImageGridHelper.fillImageTable(context, vh.views.thirdImageTable, profile.content.imageURLs, 9);
                } else if (profile.content.imageURLs != null && profile.content.imageURLs.size() > 1) {
                    vh.views.thirdImageTable.setVisibility(View.GONE);
                    vh.views.topHorizontalList.setVisibility(View.VISIBLE);
                    // Quoted images use getQuoteMediaWidth, which also takes off the quote box's
                    // padding, and the smaller layout_margin_tiny top margin. Otherwise the sizing
                    // matches the main image strip.
                    float mWidth = getQuoteMediaWidth();
                    float size = (mWidth - 5.0F - 5.0F) / 3.0F;
                    if (size > 100) {
                        size = 100;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, size));
                    params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
                    vh.views.topHorizontalList.setLayoutParams(params);
                    if (vh.views.topHorizontalList.getHorizontalAdapter() == null) {

                        final HorizontalImageAdapter mAdapter = new HorizontalImageAdapter(context, mWidth);
                        vh.views.topHorizontalList.setHorizontalAdapter(mAdapter);
                    }
                    ((HorizontalImageAdapter) vh.views.topHorizontalList.getHorizontalAdapter()).replaceItems(profile.content.imageURLs);
                    vh.views.topHorizontalList.setOnItemClickListener(new ReferenceImageClickListener2(this, profile));
                } else {
                    vh.views.thirdImageTable.setVisibility(View.GONE);
                    vh.views.topHorizontalList.setVisibility(View.GONE);
                }

                // Same test as the main media strip, applied to the quoted profile.
                if (profile.relatedEntity != null && profile.relatedEntity.eid > 0 || profile.content.audio != null || profile.content.webLinkDigest != null || profile.referenceEntities != null && profile.referenceEntities.size() > 0) {
                    float horizontalListHeight = getQuoteMediaWidth();
                    vh.views.bottomHorizontalList.setVisibility(View.VISIBLE);
                    if (vh.views.bottomHorizontalList.getHorizontalAdapter() == null) {

                        final SegmentAdapter mAdapter = new SegmentAdapter(context, horizontalListHeight);
                        // The gray item background is set only when the adapter is created; reused
                        // adapters keep it.
                        mAdapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
                        vh.views.bottomHorizontalList.setHorizontalAdapter(mAdapter);
                    }
                    ((SegmentAdapter) vh.views.bottomHorizontalList.getHorizontalAdapter()).setSegmentProfile(profile);
                    // The listener gets the outer summary, while the tapped item comes from the
                    // quoted profile's strip.
                    vh.views.bottomHorizontalList.setOnItemClickListener(new ReferenceMediaClickListener2(this, vh, summary));
                } else {
                    vh.views.bottomHorizontalList.setVisibility(View.GONE);
                }
                // The title shows the quoted profile's entity name, but a tap on it reports the
                // quoted segment's creator through onClick.
                vh.views.bottomTitle.setText(profile.entity.name);
                vh.views.bottomTitle.setOnClickListener(this);
                vh.views.bottomTitle.setTag(vh);
            } else {
                vh.views.footerContainer.setVisibility(View.GONE);
                vh.views.footerContainer.setOnClickListener(null);
                vh.views.footerContainer.setTag(null);
                vh.views.footerText.setText(null);
                vh.views.thirdImageTable.setVisibility(View.GONE);
                vh.views.topHorizontalList.setVisibility(View.GONE);
                vh.views.bottomHorizontalList.setVisibility(View.GONE);
                vh.views.bottomTitle.setText(null);
                vh.views.bottomTitle.setOnClickListener(null);
            }
        } else if (summary.segment.referenceState == 3) {
            // The deleted notice stays visible but not tappable, since the box's listener and tag
            // are cleared.
            vh.views.footerContainer.setVisibility(View.VISIBLE);
            vh.views.footerContainer.setOnClickListener(null);
            vh.views.footerContainer.setTag(null);
            vh.views.footerText.setTextColor(context.getResources().getColor(R.color.dark_gray));
            vh.views.footerText.setText(context.getString(R.string.ref_seg_deleted));
            vh.views.thirdImageTable.setVisibility(View.GONE);
            vh.views.topHorizontalList.setVisibility(View.GONE);
            vh.views.bottomHorizontalList.setVisibility(View.GONE);
            vh.views.bottomTitle.setText(null);
            vh.views.bottomTitle.setOnClickListener(null);
        } else {
            vh.views.footerContainer.setVisibility(View.GONE);
            vh.views.footerContainer.setOnClickListener(null);
            vh.views.footerContainer.setTag(null);
            vh.views.footerText.setText(null);
            vh.views.thirdImageTable.setVisibility(View.GONE);
            vh.views.topHorizontalList.setVisibility(View.GONE);
            vh.views.bottomHorizontalList.setVisibility(View.GONE);
            vh.views.bottomTitle.setText(null);
            vh.views.bottomTitle.setOnClickListener(null);
        }
        // Like, comment and share appear only when an entity is set and it is openable or has
        // visibleType 3.
        if (entity != null && (entity.openable || entity.visibleType == 3)) {
            vh.likeButton.setVisibility(View.VISIBLE);
            vh.commentView.setVisibility(View.VISIBLE);
            vh.shareView.setVisibility(View.VISIBLE);

            // Each count is shown only when positive, so zero leaves the button text blank. Null
            // stats blank all three.
            vh.likeButton.setChecked(summary.isLiked);
            if (summary.stats != null) {

                if (summary.stats.likeCount > 0) {
                    vh.likeButton.setText(String.valueOf(summary.stats.likeCount));
                } else {
                    vh.likeButton.setText("");
                }

                if (summary.stats.commentCount > 0) {
                    vh.commentView.setText(String.valueOf(summary.stats.commentCount));
                } else {
                    vh.commentView.setText("");
                }

                if (summary.stats.transCount > 0) {
                    vh.shareView.setText(String.valueOf(summary.stats.transCount));
                } else {
                    vh.shareView.setText("");
                }
            } else {
                vh.likeButton.setText("");
                vh.commentView.setText("");
                vh.shareView.setText("");
            }
        } else {
            vh.likeButton.setVisibility(View.GONE);
            vh.commentView.setVisibility(View.GONE);
            vh.shareView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private float getQuoteMediaWidth() {
        // Every dimension is converted from pixels to dp, so the result is in dp. It equals
        // getMediaWidth's result minus padding_l4 twice more for the quote box.
        int mainPadding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
        int mainMargin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
        int headHeight = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));
        int quotePadding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));

        return DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context)) - mainPadding - mainPadding - mainMargin - mainMargin - headHeight - quotePadding - quotePadding;
    }

    private float getMediaWidth() {
        // The result is the screen width in dp minus two paddings, two margins and the dp_40
        // dimension. If padding_l4 and margin_l4 were 4 dp and dp_40 were 40 dp, a 360 dp screen
        // would give 360 - 8 - 8 - 40 = 304.
        int mainPadding = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
        int mainMargin = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.margin_l4));
        int headHeight = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.dp_40));

        return DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context)) - mainPadding - mainPadding - mainMargin - mainMargin - headHeight;
    }


    /**
     * Caches one row's widgets. The ImageGridHelper instance holds the shared segment widgets, and
     * position is rewritten on every bind so that onClick can find the row's summary.
     */
    static class ViewHolder {
        ImageGridHelper views = new ImageGridHelper();
        TextView stateView;
        ProgressBar retryProgress;
        int position;
        RadioButton likeButton;
        TextView commentView;
        TextView shareView;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag is the row holder set in getView, and its position selects the
        // summary currently bound to that row.
        ViewHolder holder = (ViewHolder) v.getTag();
        SegmentSummary segmentSummary = getSummary(holder.position);

        // With no listener set, every tap is ignored, including the upload-status retry below.
        if (null != listener) {
            switch (v.getId()) {
                case R.id.ll_quote:
                    // A tap on the quote box reports the quoted segment, not the row's own.
                    listener.onReferenceClick(v, segmentSummary, segmentSummary.segment.referenceSegment);
                    break;
                case R.id.rl_quote_link:
                    listener.onWebLinkClick(v, segmentSummary, segmentSummary.segment.content.webLinkDigest);
                    break;
                case R.id.tv_place:
                    if (null != segmentSummary.segment.placeEntity) {
                        // Same precedence as the subtitle text: the place entity first, then the
                        // location.
                        listener.onEntityClick(v, segmentSummary, segmentSummary.segment.placeEntity);
                    } else if (null != segmentSummary.segment.location) {
                        listener.onLocationClick(v, segmentSummary, segmentSummary.segment.location);
                    }
                    break;
                case R.id.tv_uname:
                    listener.onUserClick(v, segmentSummary, segmentSummary.segment.creator);
                    break;
                case R.id.tv_share:
                    listener.onShareClick(v, segmentSummary);
                    break;
                case R.id.tv_like:
                    listener.onLikeClick(v, segmentSummary);
                    break;
                case R.id.tv_comment:
                    listener.onCommentClick(v, segmentSummary);
                    break;
                case R.id.tl_quote_name:
                    // The quote title reports the quoted segment's creator rather than the row's.
                    listener.onUserClick(v, segmentSummary, segmentSummary.segment.referenceSegment.creator);
                    break;
                case R.id.tv_upload_status:
                    // A tap while the state is 1 (sending) is ignored. Otherwise the request is
                    // resent and the state set to 1, and the label is updated in place without a
                    // rebind; later binds then show the sending text from the stored state.
                    if (segmentSummary.segment.requestState != 1) {
                        SegmentPublisher.getInstance().resendRequest(segmentSummary.segment.requestID);
                        segmentSummary.segment.requestState = 1;
                        holder.views.countView.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                        holder.views.countView.setText(context.getString(R.string.label_seg_sending));
                    }
                    break;
            }
        }
    }
}
