/*
 * Shows segments in a list. Each row has the creator's thumbnail and name, the entity name, the
 * relative creation time, text, an image grid, audio and a web link. Depending on referenceState,
 * a row also shows a quoted segment or a deleted notice. getView fills an ImageGridHelper view set
 * held by a SegmentHolder, which is tagged on the row and on each clickable child. The adapter is
 * the one click listener for all of them. onClick reads the holder from the tapped view's tag,
 * finds the segment by the holder's current position and uses the view id to choose one of four
 * optional listeners.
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
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.MediaLinkView;
import com.zendarel.ta.biz.widget.MediaPlayView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for segments together with the segments they quote.
 */
public class ScannedSegmentAdapter extends ListDataAdapter implements View.OnClickListener {

    /**
     * Used to get the inflater, to read colors and strings, and to fill the image grids.
     */
    private final Context context;

    /**
     * Empty at start so getCount returns 0 before data arrives; replaceItems can swap in the
     * caller's own list object.
     */
    private List<SegmentProfile> segments = new ArrayList(0);

    /**
     * One per row: the row's view set, the position the row currently shows and the quote text
     * color read from the layout.
     */
    static class SegmentHolder {
        ImageGridHelper views;
        int position;
        /**
         * Read once when the row is inflated, so a row that last showed the gray deleted-quote
         * text can get its layout color back when it next shows a live quote.
         */
        int quoteTextColor;
        
        SegmentHolder() {
            views = new ImageGridHelper();
        }
    };
    
    /**
     * Each listener is optional; when one is null, the matching tap does nothing in onClick.
     */
    private OnSegmentClickListener segmentListener;
    private OnUserClickListener userListener;
    private OnEntityClickListener entityListener;
    private OnLinkClickListener linkListener;

    public ScannedSegmentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void addItem(Object item) {
        addSegment((SegmentProfile) item);
    }

    @Override
    public Object getItem(int position) {
        return getSegment(position);
    }

    public void setUserListener(OnUserClickListener userListener) {
        this.userListener = userListener;
    }

    public void setEntityListener(OnEntityClickListener entityListener) {
        this.entityListener = entityListener;
    }

    public void setSegmentListener(OnSegmentClickListener segmentListener) {
        this.segmentListener = segmentListener;
    }

    public void setLinkListener(OnLinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    @Override
    public void replaceItems(List result) {
        if (result != null) {
            // Keeps the passed list itself rather than a copy, so later changes through either
            // reference are seen by both; a null result only clears the current list.
            segments = result;
        } else if (segments != null) {
            segments.clear();
        }
    }

    @Override
    public void addAllItems(List result) {
        if (result != null && !result.isEmpty()) {
            if (segments == null) {
                segments = new ArrayList<SegmentProfile>();
            }
            segments.addAll(result);
        }
    }

    public void addSegment(SegmentProfile item) {
        if (item != null) {
            if (segments == null) {
                segments = new ArrayList<SegmentProfile>();
            }
            segments.add(item);
        }
    }

    @Override
    public List<SegmentProfile> getItems() {
        return segments;
    }

    @Override
    public int getCount() {
        return segments != null ? segments.size() : 0;
    }

    public SegmentProfile getSegment(int position) {
        // The null check covers only a missing list; a position outside the list still throws from
        // List.get.
        return segments != null ? segments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void clearItems() {
        if (segments != null) {
            segments.clear();
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        SegmentHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row has every child looked up once and stored in the holder; a recycled row reuses
        // the holder from its tag.
        if (row == null) {
            row = inflater.inflate(R.layout.listview_scanned_entity_item_layout, null);
            holder = new SegmentHolder();
            holder.views.thumbIcon = (ImageView) row.findViewById(R.id.img_uavatar);
            holder.views.timeView = (TextView) row.findViewById(R.id.tv_uname);
            holder.views.nameView = (TextView) row.findViewById(R.id.tv_ename);
            holder.views.dateView = (TextView) row.findViewById(R.id.tv_time);
            holder.views.captionView = (TextView) row.findViewById(R.id.tv_content);
            holder.views.imageTable = (TableLayout) row.findViewById(R.id.tl_images);
            holder.views.playView = (MediaPlayView) row.findViewById(R.id.mv_audio);
            holder.views.linkView = (MediaLinkView) row.findViewById(R.id.rl_link);
            holder.views.footerContainer = (LinearLayout) row.findViewById(R.id.ll_quote);
            holder.views.bottomTitle = (TextView) row.findViewById(R.id.tl_quote_name);
            holder.views.footerText = (TextView) row.findViewById(R.id.tv_quote_content);
            holder.quoteTextColor = holder.views.footerText.getCurrentTextColor();
            holder.views.secondImageTable = (TableLayout) row.findViewById(R.id.tl_quote_images);
            holder.views.topPlayView = (MediaPlayView) row.findViewById(R.id.mv_quote_audio);
            holder.views.topBar = (RelativeLayout) row.findViewById(R.id.rl_quote_link);
            holder.views.topTitle = (TextView) row.findViewById(R.id.tv_quote_weblink_title);
            holder.views.topSubtitle = (TextView) row.findViewById(R.id.tv_quote_weblink_digest);
            holder.views.topIcon = (ImageView) row.findViewById(R.id.img_quote_weblink);
            holder.views.bottomBar = (RelativeLayout) row.findViewById(R.id.rl_quote_text);
            // The position is set on both paths because onClick finds the segment through
            // holder.position. Without the update in the recycled branch, taps on a reused row
            // would report the segment it showed before.
            holder.position = position;
            row.setTag(holder);
        } else {
            holder = (SegmentHolder) row.getTag();
            holder.position = position;
        }

        SegmentProfile target = segments.get(position);
        
        // The row's tag is the holder, so taps outside the tagged child views reach onClick's
        // default case and report the whole segment.
        row.setOnClickListener(this);
        // creator
        ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(target.creator.avatarURL),
                holder.views.thumbIcon, ImageOptions.getFadeOptions());
        // Every clickable child carries the holder as its tag, because onClick casts the tapped
        // view's tag to SegmentHolder to find the position.
        holder.views.thumbIcon.setTag(holder);
        holder.views.thumbIcon.setOnClickListener(this);
        holder.views.timeView.setText(target.creator.name);
        holder.views.timeView.setTag(holder);
        holder.views.timeView.setOnClickListener(this);
        holder.views.dateView.setText(DateUtils.toRelativeTime(target.createTime));
        
        // entity
        holder.views.nameView.setText(target.entity.name);
        holder.views.nameView.setTag(holder);
        holder.views.nameView.setOnClickListener(this);
        
     // caption
        if (TextUtils.isEmpty(target.content.text)) {
        	// Visibility is set on both branches because a recycled row keeps the previous
        	// segment's state.
        	holder.views.captionView.setVisibility(View.GONE);
        } else {
        	holder.views.captionView.setVisibility(View.VISIBLE);
        	holder.views.captionView.setText(target.content.text);
        }
        
        // images
        ImageGridHelper.fillImageTable(context, holder.views.imageTable, target.content.imageURLs);
        
        // audio
        if (target.content.audio != null){
        	holder.views.playView.setVisibility(View.VISIBLE);
        	holder.views.playView.bindAudio(target.content.audio);
        	holder.views.playView.setAutoPlay(true);
        } else {
        	holder.views.playView.setVisibility(View.GONE);
        }
        
        // link
        if (target.content.webLinkDigest != null) {
        	holder.views.linkView.setVisibility(View.VISIBLE);
        	holder.views.linkView.setMediaLink(target.content.webLinkDigest);
        	holder.views.linkView.setTag(holder);
        	holder.views.linkView.setOnClickListener(this);
        } else {
        	// The tag and listener are cleared along with hiding, so no binding from a recycled
        	// row's earlier segment stays on the link view.
        	holder.views.linkView.setVisibility(View.GONE);
        	holder.views.linkView.setTag(null);
            holder.views.linkView.setOnClickListener(null);
        }
        
        // quote: state 2 means a quoted segment may be shown, state 3 means it was deleted
        if (target.referenceState == 2) {
        	
        	// If state 2 comes with a null referenceSegment, the else branch below hides the quote
        	// area as if there were no quote.
        	SegmentProfile ref = target.referenceSegment;
        	
        	if (ref != null) {
        		holder.views.footerContainer.setVisibility(View.VISIBLE);
        		holder.views.bottomBar.setVisibility(View.VISIBLE);
        		holder.views.bottomTitle.setVisibility(View.VISIBLE);
        		holder.views.footerContainer.setTag(holder);
        		holder.views.footerContainer.setOnClickListener(this);
        		
        		// referenced-segment's caption
        		holder.views.footerText.setTextColor(holder.quoteTextColor);
        		holder.views.footerText.setText(ref.content.text);
        		
        		// referenced-segment's images
        		ImageGridHelper.fillImageTable(context, holder.views.secondImageTable, ref.content.imageURLs);
        		
        		// referenced-segment's audio
        		if (ref.content.audio != null){
        			holder.views.topPlayView.setVisibility(View.VISIBLE);
        			holder.views.topPlayView.bindAudio(ref.content.audio);
        			holder.views.topPlayView.setAutoPlay(true);
        		} else {
        			holder.views.topPlayView.setVisibility(View.GONE);
        		}
        		
        		// referenced-segment's web link
        		if (ref.content.webLinkDigest != null) {
        			holder.views.topBar.setVisibility(View.VISIBLE);
        			
        			// An empty title clears the text rather than leaving the title of a previous
        			// row in place.
        			if (!TextUtils.isEmpty(ref.content.webLinkDigest.title)) {
        				holder.views.topTitle.setText(ref.content.webLinkDigest.title);
        			} else {
        				holder.views.topTitle.setText(null);
        			}
        			
        			// With no digest the subtitle falls back to the link's URL, so a link that has
        			// only a url shows that url as its second line.
        			if (!TextUtils.isEmpty(ref.content.webLinkDigest.digest)) {
        				holder.views.topSubtitle.setText(ref.content.webLinkDigest.digest);
        			} else {
        				holder.views.topSubtitle.setText(ref.content.webLinkDigest.url);
        			}

        			if (!TextUtils.isEmpty(ref.content.webLinkDigest.imageURL)) {
        				ImageLoader.getInstance().displayImage(ref.content.webLinkDigest.imageURL, holder.views.topIcon, ImageOptions.getHeaderResizeOptions());
        			} else {
        				// Cancels any load still pending on this reused icon, so an earlier row's
        				// image cannot arrive after it is cleared.
        				ImageLoader.getInstance().cancelDisplayTask(holder.views.topIcon);
        				holder.views.topIcon.setImageDrawable(null);
        			}
        			holder.views.topBar.setTag(holder);
        			holder.views.topBar.setOnClickListener(this);
        			
        		} else {
        			holder.views.topBar.setVisibility(View.GONE);
        			holder.views.topBar.setTag(null);
        			holder.views.topBar.setOnClickListener(null);
        		}
        		
        		// The quoted entity's name is tappable and reported through entityListener in
        		// onClick's tl_quote_name case.
        		holder.views.bottomTitle.setText(ref.entity.name);
        		holder.views.bottomTitle.setTag(holder);
        		holder.views.bottomTitle.setOnClickListener(this);
        	} else {
        		holder.views.footerContainer.setVisibility(View.GONE);
        		holder.views.footerContainer.setTag(null);
        		holder.views.footerContainer.setOnClickListener(null);
        		
        		holder.views.footerText.setText(null);
        		holder.views.secondImageTable.setVisibility(View.GONE);
        		holder.views.topPlayView.setVisibility(View.GONE);
        		holder.views.topBar.setVisibility(View.GONE);
        		holder.views.topBar.setTag(null);
        		holder.views.topBar.setOnClickListener(null);
        		holder.views.bottomBar.setVisibility(View.GONE);
        		holder.views.bottomTitle.setText(null);
        		holder.views.bottomTitle.setTag(null);
        		holder.views.bottomTitle.setOnClickListener(null);
        	}
        	
        } else if (target.referenceState == 3) {
        	// For a deleted quote the container is shown with a gray notice but gets no tag or
        	// listener, so tapping it raises no quote callback. The quote's images, audio, link
        	// and entity title are hidden.
        	holder.views.footerContainer.setVisibility(View.VISIBLE);
        	
        	holder.views.footerContainer.setTag(null);
        	holder.views.footerContainer.setOnClickListener(null);
        	
        	holder.views.footerText.setTextColor(context.getResources().getColor(R.color.dark_gray));
        	holder.views.footerText.setText(context.getString(R.string.ref_seg_deleted));
        	
        	holder.views.secondImageTable.setVisibility(View.GONE);
            holder.views.topPlayView.setVisibility(View.GONE);
            holder.views.topBar.setVisibility(View.GONE);
            holder.views.topBar.setTag(null);
        	holder.views.topBar.setOnClickListener(null);
            holder.views.bottomBar.setVisibility(View.GONE);
            holder.views.bottomTitle.setText(null);
            holder.views.bottomTitle.setTag(null);
        	holder.views.bottomTitle.setOnClickListener(null);
        	
        } else {
        	// Any other state hides the quote container and clears its text, images, audio and
        	// title bindings.
        	holder.views.footerContainer.setVisibility(View.GONE);
        	holder.views.footerContainer.setTag(null);
        	holder.views.footerContainer.setOnClickListener(null);
        	
        	holder.views.footerText.setText(null);
        	holder.views.secondImageTable.setVisibility(View.GONE);
            holder.views.topPlayView.setVisibility(View.GONE);
            holder.views.bottomBar.setVisibility(View.GONE);
            holder.views.bottomTitle.setText(null);
            holder.views.bottomTitle.setTag(null);
        	holder.views.bottomTitle.setOnClickListener(null);
        }
        return row;
    }

	@Override
	public void onClick(View v) {
		// Each view given this listener has a SegmentHolder tag when it is registered, and views
		// whose tag is cleared have their listener removed at the same time.
		SegmentHolder holder = (SegmentHolder)v.getTag();
		int position = holder.position;
		// The segment is looked up by position rather than kept on the holder, so the callback
		// gets whatever segment is at that position in the list at tap time.
		SegmentProfile profile = getSegment(position);
		if (profile != null) {
			switch (v.getId()) {
			// The avatar and the creator's name both report the creator.
			case R.id.img_uavatar:
			case R.id.tv_uname:
				if (userListener != null && profile.creator != null) {
					userListener.onUserClick(v, position, profile.creator);
				}
				break;
			case R.id.tv_ename:
				if (entityListener != null && profile.entity != null) {
				    entityListener.onEntityClick(v, position, profile.entity);
				}
				break;
			case R.id.rl_link:
				if (linkListener != null && profile.content != null) {
					WebLinkDigest linkDigest = profile.content.webLinkDigest;
					if (linkDigest != null) {
					    linkListener.onLinkClick(v, position, linkDigest);
					}
				}
				break;
			// The quote container reports the quoted segment, not the row's own segment.
			case R.id.ll_quote:
				if (segmentListener != null && profile.referenceSegment != null) {
				    segmentListener.onSegmentClick(v, position, profile.referenceSegment);
				}
				break;
			case R.id.rl_quote_link:
				// The quoted link is reported through the same link listener as the row's own
				// link, with the quoted segment's digest.
				if (linkListener != null && profile.referenceSegment != null
				    && profile.referenceSegment.content != null)
				{
					WebLinkDigest linkDigest = profile.referenceSegment.content.webLinkDigest;
					if (linkDigest != null) {
					    linkListener.onLinkClick(v, position, linkDigest);
					}
				}
				break;
			case R.id.tl_quote_name:
				if (entityListener != null && profile.referenceSegment != null
				    && profile.referenceSegment.entity != null)
				{
					entityListener.onEntityClick(v, position, profile.referenceSegment.entity);
				}
				break;
			// Any view whose id matches no case, such as the row itself, reports the row's own
			// segment.
			default:
			    // segment row
				if (segmentListener != null) {
					segmentListener.onSegmentClick(v, position, profile);
				}
				break;
			}
		}
	}
	
	/**
	 * Each callback receives the tapped view, the row position and the object behind the tap.
	 */
	public static interface OnUserClickListener {
		public void onUserClick(View itemView, int position, UserSimpleProfile user);
	}
	
	public static interface OnSegmentClickListener {
		public void onSegmentClick(View itemView, int position, SegmentProfile segment);
	}
	
	public static interface OnEntityClickListener {
		public void onEntityClick(View itemView, int position, EntitySimpleProfile profile);
	}
	
	public static interface OnLinkClickListener {
		public void onLinkClick(View itemView, int position, WebLinkDigest digest);
	}
	
}
