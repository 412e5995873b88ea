/*
 * Turns lists of SegmentSummary into rows, each tagged with a show type, and binds every show type
 * to its own row layout. replaceSegments and appendSegments run summaries through convertSegments
 * and store the result via replaceItems or addAllItems. getView then dispatches on the row's
 * segmentType to a bind method, sizes and pads the row, and posts a next-page message as the end
 * of the list comes into view. Image and link views route their touches to onTouch, which posts a
 * delayed message to TouchHandler. The scrolling flag, set by the HorizontalListView gesture
 * callbacks, decides whether that press opens an image preview or calls the listener.
 */
package com.zendarel.ta.biz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.biz.widget.horizontalListView.HorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.lib.util.ImageLoaderHelper;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.IndexSegmentInfo;
import com.zendarel.ta.net.model.item.entity.segment.SegmentContentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

/** 碎片列表数据适配器 */
public class SegmentListAdapter extends ListDataAdapter implements View.OnTouchListener, HorizontalListView.GestureListener {

    /** 碎片点击监听器 */
    public interface OnSegmentActionListener {
        /**
         * Called from TouchHandler when a pressed MediaLinkView holds an EntitySimpleProfile.
         */
        void onEntityProfileClick(View target, EntitySimpleProfile entityProfile);

        /**
         * Called from TouchHandler for a pressed web link, with the row's summary taken from the
         * link view's tag.
         */
        void onLinkClick(View target, SegmentSummary segment, WebLinkDigest webLinkDigest);

        /**
         * Called from TouchHandler for a pressed segment link; segmentProfile is the referenced
         * segment, while segment is the row's own summary.
         */
        void onSegmentClick(View target, SegmentSummary segment, SegmentProfile segmentProfile);

        /**
         * Fired by CreateClickListener from the create control of both guide row types.
         */
        void onEntityCreate(View target, int entityType, int entitySubType, String entityName);

        /**
         * Fired by CancelClickListener, which only bindGuide installs, so only TYPE_GUIDE rows can
         * send it.
         */
        void onEntityCancel(View target, int entityType, int entitySubType, String entityName);
    }

    /**
     * Rows in display order. replaceItems keeps the list it is given rather than copying it, so
     * this may be a list the caller still holds.
     */
    private List<IndexSegmentInfo> segments;
    /**
     * Package-private so that CreateClickListener and CancelClickListener can read it. It may be
     * null, and every use checks for that first.
     */
    OnSegmentActionListener listener;
    private Context context;
    /**
     * List size when the last next-page request was posted; a new request goes out only once
     * getCount differs from this value.
     */
    private int lastRequestedCount = 0;

    /**
     * Set by onScroll and cleared by onDown; TouchHandler reads it 500 ms after a press to decide
     * whether to act.
     */
    private boolean scrolling = false;

    private TouchHandler touchHandler;
    /**
     * Set on each ACTION_DOWN in onTouch and cleared only when TouchHandler acts on a press;
     * onSingleTapConfirmed returns it.
     */
    private boolean pressed = false;

    public SegmentListAdapter(Context context) {
        this.segments = new ArrayList<IndexSegmentInfo>();
        this.context = context;

        // The no-argument Handler constructor binds to the calling thread's Looper, so the adapter
        // must be built on a thread that has one, normally the UI thread.
        this.touchHandler = new TouchHandler();
    }

    public void setListener(OnSegmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Summaries that map to no show type are dropped, so the count can end up below the input
     * size. A null list leaves the adapter empty.
     */
    public void replaceSegments(List<SegmentSummary> segments) {
        if (this.segments == null) {
            this.segments = new ArrayList<IndexSegmentInfo>();
        }
        // This empties the old list object itself, so a list obtained earlier from getItems is
        // emptied too, before replaceItems swaps in the new one.
        this.segments.clear();
        replaceItems(convertSegments(segments));
    }

    /**
     * Only convertible summaries are added; when none convert, addAllItems ignores the empty list
     * and the rows stay as they were.
     */
    public void appendSegments(List<SegmentSummary> segments) {
        addAllItems(convertSegments(segments));
    }

    /**
     * Builds a bit sum per summary, text 1, images 2 and media 4, and maps it to a show type.
     * Special entity ids override that sum. Summaries without a segment or content are skipped.
     */
    private List<IndexSegmentInfo> convertSegments(List<SegmentSummary> segments) {
        List<IndexSegmentInfo> list = new ArrayList<IndexSegmentInfo>();
        if (segments != null) {
            IndexSegmentInfo segmentInfo = null;
            int type = 0;
            for (SegmentSummary segment : segments) {
                if (segment.segment != null && segment.segment.content != null) {
                    SegmentContentProfile content = segment.segment.content;
                    segmentInfo = null;
                    type = 0;
                    // 情况一，含有文本
                    if (!TextUtils.isEmpty(content.text)) {
                        type = 1;
                    }
                    // 情况二，含有图片
                    if (content.imageURLs != null && content.imageURLs.size() > 0) {
                        type += 2;
                    }
                    // 情况三，含有音频、网页链接、实体引用或碎片引用
                    if (content.audio != null || content.webLinkDigest != null
                            || (segment.segment.relatedEntity != null && segment.segment.relatedEntity.eid > 0)
                            || (segment.segment.referenceEntities != null && segment.segment.referenceEntities.size() > 0)
                            || segment.segment.referenceSegment != null) {
                        type += 4;
                    }
                    // 情况四，特殊实体id对应引导项
                    if (segment.segment.entity.eid == 10002L
                            || segment.segment.entity.eid == 10000L
                            || segment.segment.entity.eid == 10001L) {
                        type = 99;
                    } else if (segment.segment.entity.eid == 10003L) {
                        type = 100;
                    }

                    // Worked example: text plus two images plus a web link gives 1 + 2 + 4 = 7,
                    // which maps to TYPE_ALL. An image with only an entity reference gives 6,
                    // which maps to TYPE_IMAGE_AUDIO. The "audio" types therefore cover any media,
                    // and bindMedia chooses what to show.
                    switch (type) {
                    case 1:
                        segmentInfo = new IndexSegmentInfo(segment,
                                IndexSegmentInfo.segmentShowType.TYPE_SINGLE_TEXT);
                        break;
                    case 2:
                        segmentInfo = new IndexSegmentInfo(segment,
                                IndexSegmentInfo.segmentShowType.TYPE_SINGLE_IMAGE);
                        break;
                    case 3:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_TEXT_IMAGE);
                        break;
                    case 4:
                        segmentInfo = new IndexSegmentInfo(segment,
                                IndexSegmentInfo.segmentShowType.TYPE_SINGLE_AUDIO);
                        break;
                    case 5:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_TEXT_AUDIO);
                        break;
                    case 6:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_IMAGE_AUDIO);
                        break;
                    case 7:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_ALL);
                        break;
                    case 99:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_GUIDE);
                        break;
                    case 100:
                        segmentInfo = new IndexSegmentInfo(segment, IndexSegmentInfo.segmentShowType.TYPE_EMPTY_GUIDE);
                        break;
                    // A sum of 0 means no text, images or media, and the summary yields no row.
                    default:
                        segmentInfo = null;
                        break;
                    }
                    if (segmentInfo != null) {
                        list.add(segmentInfo);
                    }
                }
            }
        }

        return list;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void replaceItems(List items) {
        if (items != null) {
            segments = items;
        } else if (segments != null) {
            segments.clear();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void addAllItems(List items) {
        if (items != null && !items.isEmpty()) {
            if (segments == null) {
                segments = new ArrayList<IndexSegmentInfo>();
            }
            segments.addAll(items);
        }
    }

    /**
     * Null is ignored; a new row goes after the existing rows.
     */
    public void addSegment(IndexSegmentInfo segment) {
        if (null != segment) {
            if (segments == null) {
                segments = new ArrayList<IndexSegmentInfo>();
            }
            segments.add(segment);
        }
    }

    @Override
    public List<IndexSegmentInfo> getItems() {
        return segments;
    }

    /**
     * Out-of-range positions throw from List.get; null comes back only when there is no backing
     * list.
     */
    public IndexSegmentInfo getSegment(int position) {
        return segments != null ? segments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids shift whenever rows are inserted ahead of a row or
        // replaced.
        return position;
    }

    @Override
    public void clearItems() {
        if (segments != null) {
            segments.clear();
        }
    }

    @Override
    public int getCount() {
        return segments != null ? segments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSegment(position);
    }

    @Override
    public void addItem(Object item) {
        addSegment((IndexSegmentInfo) item);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView reuses a convertView only for rows of the same view type, which is why each
        // bind method can cast the recycled view's tag to a holder from its own layout.
        return segments.get(position).segmentType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // The count is TYPE_COUNT's ordinal, so TYPE_COUNT must stay after every show type that is
        // actually used. Otherwise getItemViewType could return a value outside 0 to count - 1.
        return IndexSegmentInfo.segmentShowType.TYPE_COUNT.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        IndexSegmentInfo segmentInfo = segments.get(position);
        // Captured before binding, because the padding below is applied only to freshly inflated
        // views.
        boolean existed = convertView != null;
        switch (segmentInfo.segmentType) {
        case TYPE_SINGLE_TEXT:
            view = bindSingleText(position, convertView, parent, segmentInfo);
            break;
        case TYPE_SINGLE_IMAGE:
            view = bindSingleImage(position, convertView, parent, segmentInfo);
            break;
        case TYPE_SINGLE_AUDIO:
            view = bindSingleAudio(position, convertView, parent, segmentInfo);
            break;
        case TYPE_TEXT_IMAGE:
            view = bindTextImage(position, convertView, parent, segmentInfo);
            break;
        case TYPE_TEXT_AUDIO:
            view = bindTextAudio(position, convertView, parent, segmentInfo);
            break;
        case TYPE_IMAGE_AUDIO:
            view = bindImageAudio(position, convertView, parent, segmentInfo);
            break;
        case TYPE_ALL:
            view = bindAll(position, convertView, parent, segmentInfo);
            break;
        case TYPE_GUIDE:
            view = bindGuide(position, convertView, parent, segmentInfo);
            break;
        case TYPE_EMPTY_GUIDE:
        	view = bindEmptyGuide(position, convertView, parent, segmentInfo);
        	break;
        default:
            break;
        }

        // Every row is set to the full screen width, whether it was inflated or recycled.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(DeviceUtils.getScreenWidth(context),
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // Posts a next-page request at most once per list size. With 20 items and position 15 it
        // posts and stores 20, and no further request goes out until the count changes. Positions
        // before the last five rows never post.
        if (lastRequestedCount != getCount() && ((position >= getCount() - 5))) {
            lastRequestedCount = getCount();
            MessagePump.getInstance().post(Message2.MessageType.PRE_SEGMENT_LIST_NEXT_PAGE, (Bundle) null);
        }
        
        // Recycled views keep the padding from when they were first inflated, so a padding change
        // here only reaches new rows.
        if (!existed) {
	        // Example: on a 1080 px wide screen the side padding is 180 px plus 5 dp. At 720 px or
	        // narrower the extra part grows to 15 dp, so a 720 px screen gets 120 px plus 15 dp on
	        // each side.
	        int left = DeviceUtils.getScreenWidth(context) / 6 + DeviceUtils.dpToPx(context, 5.0F);
	        if (DeviceUtils.getScreenWidth(context) <= 720) {
	        	left = DeviceUtils.getScreenWidth(context) / 6 + DeviceUtils.dpToPx(context, 15.0F);
	        }
	        view.setPadding(left, 0, left, 0);
        }
        
        return view;
    }

    /**
     * Every bind method follows the same pattern: inflate its layout and store a new ViewHolder in
     * the tag when there is no convertView, otherwise reuse the holder from the tag, then refill
     * the fields from segmentInfo.
     */
    public View bindSingleText(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_single_text_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contentView.setText(segmentInfo.segmentSummary.segment.content.text);
        return view;
    }

    public View bindSingleImage(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_single_img_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only the first image is shown. URLs starting with the file prefix go to the loader
        // unchanged, and any other URL is first passed through ImageType.NORMAL.withImageType.
        if (segmentInfo.segmentSummary.segment.content.imageURLs.get(0).startsWith(UriPrefixes.filePrefix)) {
        	ImageLoaderHelper.displayImage( //
                segmentInfo.segmentSummary.segment.content.imageURLs.get(0), //
                holder.imageView, //
                ImageOptions.getHeaderOptions());
        } else {
        	ImageLoaderHelper.displayImage( //
                    ImageType.NORMAL.withImageType(segmentInfo.segmentSummary.segment.content.imageURLs.get(0)), //
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        }
        // Example: three URLs show the tip formatted with 3. A single URL hides it explicitly,
        // because a recycled view may still show an earlier row's count.
        if (segmentInfo.segmentSummary.segment.content.imageURLs.size() > 1) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(String.format(context.getString(R.string.segment_total_photo_num),
                    segmentInfo.segmentSummary.segment.content.imageURLs.size()));
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        // The tag lets TouchHandler find this row's image URLs, and the touch listener sends
        // presses through onTouch instead of a click listener.
        holder.imageView.setTag(segmentInfo.segmentSummary);
        holder.imageView.setOnTouchListener(this);
        return view;
    }

    public View bindSingleAudio(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_single_audio_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The audio or link area is filled by bindMedia, which depends on the content checks
        // convertSegments already made.
        bindMedia(holder, segmentInfo.segmentSummary);
        return view;
    }

    /**
     * Same image handling as bindSingleImage, with the text filled in as well.
     */
    public View bindTextImage(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_text_img_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contentView.setText(segmentInfo.segmentSummary.segment.content.text);
        if (segmentInfo.segmentSummary.segment.content.imageURLs.get(0).startsWith(UriPrefixes.filePrefix)) {
        	ImageLoaderHelper.displayImage( //
                segmentInfo.segmentSummary.segment.content.imageURLs.get(0), //
                holder.imageView, //
                ImageOptions.getHeaderOptions());
        } else {
        	ImageLoaderHelper.displayImage( //
                    ImageType.NORMAL.withImageType(segmentInfo.segmentSummary.segment.content.imageURLs.get(0)), //
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        }

        if (segmentInfo.segmentSummary.segment.content.imageURLs.size() > 1) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(String.format(context.getString(R.string.segment_total_photo_num),
                    segmentInfo.segmentSummary.segment.content.imageURLs.size()));
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        holder.imageView.setTag(segmentInfo.segmentSummary);
        holder.imageView.setOnTouchListener(this);
        return view;
    }

    public View bindTextAudio(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_text_audio_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contentView.setText(segmentInfo.segmentSummary.segment.content.text);
        bindMedia(holder, segmentInfo.segmentSummary);
        return view;
    }

    /**
     * Image handling matches bindSingleImage, and bindMedia then fills the media area.
     */
    public View bindImageAudio(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_img_audio_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (segmentInfo.segmentSummary.segment.content.imageURLs.get(0).startsWith(UriPrefixes.filePrefix)) {
        	ImageLoaderHelper.displayImage( //
                    segmentInfo.segmentSummary.segment.content.imageURLs.get(0),
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        } else {
        	ImageLoaderHelper.displayImage( //
                    ImageType.NORMAL.withImageType(segmentInfo.segmentSummary.segment.content.imageURLs.get(0)),
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        }
        if (segmentInfo.segmentSummary.segment.content.imageURLs.size() > 1) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(String.format(context.getString(R.string.segment_total_photo_num),
                    segmentInfo.segmentSummary.segment.content.imageURLs.size()));
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        holder.imageView.setTag(segmentInfo.segmentSummary);
        holder.imageView.setOnTouchListener(this);
        bindMedia(holder, segmentInfo.segmentSummary);
        return view;
    }

    /**
     * Combines the text, image and media handling of the other binders.
     */
    public View bindAll(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_all_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SegmentContentProfile content = segmentInfo.segmentSummary.segment.content;
        holder.contentView.setText(content.text);
        if (segmentInfo.segmentSummary.segment.content.imageURLs.get(0).startsWith(UriPrefixes.filePrefix)) {
        	ImageLoaderHelper.displayImage( //
                    segmentInfo.segmentSummary.segment.content.imageURLs.get(0),
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        } else {
        	ImageLoaderHelper.displayImage( //
                    ImageType.NORMAL.withImageType(segmentInfo.segmentSummary.segment.content.imageURLs.get(0)),
                    holder.imageView, //
                    ImageOptions.getHeaderOptions());
        }
        if (segmentInfo.segmentSummary.segment.content.imageURLs.size() > 1) {
            holder.tipsView.setVisibility(View.VISIBLE);
            holder.tipsView.setText(String.format(context.getString(R.string.segment_total_photo_num),
                    segmentInfo.segmentSummary.segment.content.imageURLs.size()));
        } else {
            holder.tipsView.setVisibility(View.GONE);
        }
        holder.imageView.setTag(segmentInfo.segmentSummary);
        holder.imageView.setOnTouchListener(this);
        bindMedia(holder, segmentInfo.segmentSummary);
        return view;
    }

    /**
     * The image URL goes to the loader without the file-prefix check and uses the default options.
     * The create and cancel listeners are rebuilt on each bind, so a recycled view always acts on
     * the segment it now shows.
     */
    public View bindGuide(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_guide_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contentView.setText(segmentInfo.segmentSummary.segment.content.text);
        ImageLoaderHelper.displayImage( //
                segmentInfo.segmentSummary.segment.content.imageURLs.get(0), //
                holder.imageView, //
                ImageOptions.getDefaultOptions());
        holder.imageView.setTag(segmentInfo.segmentSummary);
        holder.imageView.setOnTouchListener(this);

        view.findViewById(R.id.tv_create).setOnClickListener(new CreateClickListener(this, segmentInfo));
        view.findViewById(R.id.tv_cancel).setOnClickListener(new CancelClickListener(this, segmentInfo));
        return view;
    }
    
    /**
     * Fills only the text and the create control; no image is loaded and no cancel listener is
     * attached on this row.
     */
    public View bindEmptyGuide(int position, View convertView, ViewGroup parent, IndexSegmentInfo segmentInfo) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.index_empty_guide_item, null);
            holder = new ViewHolder(view, segmentInfo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contentView.setText(segmentInfo.segmentSummary.segment.content.text);
        // On the empty guide row the create button uses CreateClickListener, as the guide row
        // does.
        view.findViewById(R.id.tv_create).setOnClickListener(new CreateClickListener(this, segmentInfo));
        return view;
    }

    /**
     * Shows at most one media item, in the priority order audio, then web link, then entity, then
     * referenced segment. The other view is hidden. Rows bound here come from sums 4 to 7, which
     * require one of these conditions, so a branch always runs.
     */
    private void bindMedia(ViewHolder holder, SegmentSummary segment) {
        SegmentProfile segmentProfile = segment.segment;
        // showSize counts every media item the segment has, including each referenced entity.
        // Example: audio plus two referenced entities gives 3, so audio is shown with its left
        // part visible; with audio alone the count is 1 and the left part is hidden.
        int showSize = 0;
        showSize += segmentProfile.content.audio != null ? 1 : 0;
        showSize += segmentProfile.content.webLinkDigest != null ? 1 : 0;
        showSize += segmentProfile.referenceEntities != null && segmentProfile.referenceEntities.size() > 0 ? segmentProfile.referenceEntities
                .size() : 0;
        showSize += segmentProfile.relatedEntity != null && segmentProfile.relatedEntity.eid > 0 ? 1 : 0;
        showSize += segmentProfile.referenceSegment != null ? 1 : 0;

        // Both views are tagged even if hidden, so TouchHandler can pass the row's summary along
        // with a pressed link.
        holder.linkView.setTag(segment);
        holder.audioView.setTag(segment);

        // 音频
        if (segmentProfile.content.audio != null) {
            holder.audioView.setVisibility(View.VISIBLE);
            holder.audioView.bindAudio(segmentProfile.content.audio);
            holder.audioView.setStyle(4);
            if (showSize > 1) {
                holder.audioView.showMediaLeft();
            } else {
                holder.audioView.hideMediaLeft();
            }

            // Clearing the background and hiding the link view matters because a recycled row may
            // have shown a link before.
            holder.linkView.setBackgroundResource(0);
            holder.linkView.setVisibility(View.GONE);

            // 网页链接
        } else if (segmentProfile.content.webLinkDigest != null) {
            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.setMediaLink(segmentProfile.content.webLinkDigest);
            holder.linkView.setStyle(4);
            if (showSize > 1) {
                holder.linkView.showLeftView();
            } else {
                holder.linkView.hideLeftView();
            }

            // Only the link view routes touches through onTouch; the audio view gets no touch
            // listener here.
            holder.linkView.setOnTouchListener(this);

            holder.audioView.setBackgroundResource(0);
            holder.audioView.setVisibility(View.GONE);

            // 实体链接
        } else if ((segmentProfile.referenceEntities != null && segmentProfile.referenceEntities.size() > 0)
                || (segmentProfile.relatedEntity != null && segmentProfile.relatedEntity.eid > 0)) {
            // The first referenced entity takes precedence. relatedEntity is used only when the
            // list is null or empty, and the enclosing condition then guarantees its eid is above
            // 0.
            EntitySimpleProfile entity = null;
            if (segmentProfile.referenceEntities != null && segmentProfile.referenceEntities.size() > 0) {
                entity = segmentProfile.referenceEntities.get(0);
            } else if (segmentProfile.relatedEntity != null) {
                entity = segmentProfile.relatedEntity;
            }

            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.setMediaLink(entity);
            holder.linkView.setStyle(4);
            if (showSize > 1) {
                holder.linkView.showLeftView();
            } else {
                holder.linkView.hideLeftView();
            }

            holder.linkView.setOnTouchListener(this);

            holder.audioView.setBackgroundResource(0);
            holder.audioView.setVisibility(View.GONE);

            // 碎片链接
        } else if (segmentProfile.referenceSegment != null) {
            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.setMediaLink(segmentProfile.referenceSegment);
            holder.linkView.setStyle(4);
            if (showSize > 1) {
                holder.linkView.showLeftView();
            } else {
                holder.linkView.hideLeftView();
            }

            holder.linkView.setOnTouchListener(this);

            holder.audioView.setBackgroundResource(0);
            holder.audioView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views. A field is null when the inflated layout has no view with that
     * id, since findViewById returns null in that case.
     */
    static class ViewHolder {

        public TextView contentView;
        public MediaPlayView audioView;
        public MediaLinkView linkView;

        public ImageView imageView;
        public TextView tipsView;

        public SegmentSummary summary;

        public ViewHolder(View root, IndexSegmentInfo segmentInfo) {
            contentView = (TextView) root.findViewById(R.id.tv_content);
            audioView = (MediaPlayView) root.findViewById(R.id.mv_audio);
            linkView = (MediaLinkView) root.findViewById(R.id.ml_link);
            imageView = (ImageView) root.findViewById(R.id.img);
            tipsView = (TextView) root.findViewById(R.id.tips);
            summary = segmentInfo.segmentSummary;
        }
    }

    /**
     * Long presses are not handled; presses are acted on only through the 500 ms TouchHandler
     * message.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Marks the list as scrolling so that a pending press is ignored. Returning false leaves the
     * gesture for HorizontalListView to handle.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolling = true;
        Logger.debug("====onScroll");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.debug("====onFling");
        return false;
    }

    /**
     * Each new gesture clears the scrolling flag, so only a scroll after this down can cancel a
     * pending press.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Logger.debug("====onDown");
        scrolling = false;
        return false;
    }

    /**
     * Returns true from a child's ACTION_DOWN until TouchHandler acts on that press without
     * scrolling.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Logger.debug("====onSingleTapConfirmed");
        return pressed;
    }

    /**
     * Attached to image and link views by the bind methods. Only ACTION_DOWN schedules the action;
     * every event is then passed to the view's own onTouchEvent, and that result is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            // The press is acted on 500 ms after the down event, whether or not the finger has
            // lifted. Only a scroll reported in between stops it.
            touchHandler.sendMessageDelayed(touchHandler.obtainMessage(1, view), 500);
            break;
        }

        return view.onTouchEvent(event);
    }

    /**
     * Runs on the thread the adapter was built on and handles only message 1, whose obj is the
     * view that was pressed.
     */
    @SuppressLint("HandlerLeak")
    class TouchHandler extends Handler {
        public TouchHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (scrolling) {
                    Logger.debug("====isScrolling,not handler");
                } else {
                    // 如果没有在滚动列表，则触发子控件点击事件
                    Logger.debug("====not scrolling ,handler child touch");
                    // The view is an image view or a MediaLinkView from a bind method, and its tag
                    // holds the row's SegmentSummary.
                    View child = (View) msg.obj;

                    if (child instanceof ImageView) {
                        SegmentSummary tagSegment = (SegmentSummary) child.getTag();
                        // The preview shows all of the segment's image URLs, while the pressed
                        // view is used only for its snapshot.
                        showImagePreview(tagSegment.segment.content.imageURLs, child);
                    } else if (child instanceof MediaLinkView) {
                        SegmentSummary tagSegment = (SegmentSummary) child.getTag();
                        MediaLinkable link = ((MediaLinkView) child).getMediaLink();
                        // The link kind is found by comparing getMediaLinkType with class names,
                        // ignoring case. A link matching none of the three names does nothing.
                        if (link.getMediaLinkType().equalsIgnoreCase(EntitySimpleProfile.class.getName())) {
                            EntitySimpleProfile entity = (EntitySimpleProfile) link;
                            if (listener != null) {
                                listener.onEntityProfileClick(child, entity);
                            }

                        } else if (link.getMediaLinkType().equalsIgnoreCase(WebLinkDigest.class.getName())) {
                            WebLinkDigest webLink = (WebLinkDigest) link;
                            if (listener != null) {
                                listener.onLinkClick(child, tagSegment, webLink);
                            }
                        } else if (link.getMediaLinkType().equalsIgnoreCase(SegmentProfile.class.getName())) {
                            SegmentProfile segment = (SegmentProfile) link;
                            if (listener != null) {
                                listener.onSegmentClick(child, tagSegment, segment);
                            }
                        }
                    }

                    // pressed is cleared only here. After a scrolled press it stays true until a
                    // later press is handled without scrolling.
                    pressed = false;
                }
                break;
            }
        }
    }

    /**
     * Builds snapshots from the URL list and the given views, then opens the photo browser at
     * index 0, so the first image always shows first.
     */
    private void showImagePreview(List<String> images, View... views) {
        List<ViewSnapshot> viewDatas = ViewSnapshot.createFromViews(images, views);
        PhotoBrowserLauncher.openPhotoBrowser(context, viewDatas, 0);
    }
}
