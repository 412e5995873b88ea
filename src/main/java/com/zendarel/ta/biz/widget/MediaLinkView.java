/*
 * Shows a tappable preview of a linked item, dispatching on the link's type string to fill a
 * title, a thumbnail and an overlay icon. `setStyle` sizes the icon, mask and right-hand view and
 * picks colours; `init` applies style 1, and a later call can change it. `setMediaLink` chooses
 * one of three branches. Each branch casts the link to the class whose fully qualified name
 * matched, then writes the title text, the loaded image and the mask state. The view keeps the
 * link so `getMediaLink` can hand it back, for example to a click handler.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.utils.ImageDisplayUtils;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

public class MediaLinkView extends RelativeLayout {

	private ImageView iconView;
	/**
	 * Overlay drawn on top of the icon; each `setMediaLink` branch sets its visibility, image and
	 * background.
	 */
	private ImageView maskView;
	private TextView titleView;
	private ImageView mediaLeftView;
	/**
	 * Kept as given to `setStyle`; the layout work happens inside that call, not when this field
	 * is read.
	 */
	private int style = 1;

	private MediaLinkable mediaLink;

	public MediaLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaLinkView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.media_link_view, this);
		iconView = (ImageView) findViewById(R.id.img_icon);
		maskView = (ImageView) findViewById(R.id.img_mask);
		titleView = (TextView) findViewById(R.id.tv_title);
		mediaLeftView = (ImageView) findViewById(R.id.img_media_left);
		// Rounded placeholder background shown until an image loads; the segment branch of
		// `setMediaLink` clears it.
		iconView.setBackgroundResource(R.drawable.bg_default_corner);
		// The inflated layout is restyled right away, so the view always starts with style 1
		// sizing and colours.
		setStyle(1);
	}

	/**
	 * Every branch gives the icon and the mask the same square size, so the mask covers the icon
	 * exactly. The right-hand view is pinned to the right edge at that height. Styles 2 and 3
	 * differ only in title colour. Style 4 uses the smaller height with white text, and style 1
	 * uses the lighter background.
	 */
	public void setStyle(int style) {
		this.style = style;
		switch (this.style) {
		case 2: {
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linkHeight, linkHeight);
			iconView.setLayoutParams(params);
			maskView.setLayoutParams(params);
			// The layout params are rebuilt, so the `ALIGN_PARENT_RIGHT` rule must be added again
			// each time or the view would lose its right alignment.
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mediaLeftView.setLayoutParams(leftParams);
			titleView.setTextColor(getContext().getResources().getColor(R.color.black_trans_26_color));
			setBackgroundResource(R.drawable.bg_gray_corner);
			break;
		}
		case 3: {
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linkHeight, linkHeight);
			iconView.setLayoutParams(params);
			maskView.setLayoutParams(params);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mediaLeftView.setLayoutParams(leftParams);
			titleView.setTextColor(getContext().getResources().getColor(R.color.black_trans_54_color));
			setBackgroundResource(R.drawable.bg_gray_corner);
			break;
		}
		case 4: {
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_small_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linkHeight, linkHeight);
			iconView.setLayoutParams(params);
			maskView.setLayoutParams(params);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mediaLeftView.setLayoutParams(leftParams);
			titleView.setTextColor(getContext().getResources().getColor(R.color.white_color));
			setBackgroundResource(R.drawable.bg_white_trans_corner);
			break;
		}
		default: { // style 1 and any other value
			int linkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.media_link_height);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linkHeight, linkHeight);
			iconView.setLayoutParams(params);
			maskView.setLayoutParams(params);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, linkHeight);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mediaLeftView.setLayoutParams(leftParams);
			titleView.setTextColor(getContext().getResources().getColor(R.color.black_trans_54_color));
			setBackgroundResource(R.drawable.bg_light_gray_corner);
			break;
		}
		}
	}

	public void showLeftView() {
		mediaLeftView.setVisibility(View.VISIBLE);
	}

	public void hideLeftView() {
		mediaLeftView.setVisibility(View.GONE);
	}

	/**
	 * Matching is case-insensitive against fully qualified class names, so the cast in each branch
	 * relies on the link reporting its own class name. A type matching no branch is still stored
	 * but leaves the views as they were. The link must be non-null.
	 */
	public void setMediaLink(MediaLinkable ml) {
		mediaLink = ml;
		if (mediaLink.getMediaLinkType().equalsIgnoreCase(EntitySimpleProfile.class.getName())) {
			// for entity
			EntitySimpleProfile entity = (EntitySimpleProfile) mediaLink;
			titleView.setText(entity.name);
			ImageDisplayUtils.displayImage(ImageType.THUMBNAILS.withImageType(entity.avatarURL), iconView,
					ImageOptions.getCenterCropOptions());
			// Entity types 6, 7 and 8 each get their own white icon over a dark rounded mask; any
			// other type hides the mask, so a reused view does not keep an old icon.
			switch (entity.type) {
			case 6: {
				maskView.setVisibility(View.VISIBLE);
				maskView.setImageResource(R.drawable.ic_book_white);
				maskView.setBackgroundResource(R.drawable.bg_black_mask_corner);
				break;
			}
			case 7: {
				maskView.setVisibility(View.VISIBLE);
				maskView.setImageResource(R.drawable.ic_music_white);
				maskView.setBackgroundResource(R.drawable.bg_black_mask_corner);
				break;
			}
			case 8: {
				maskView.setVisibility(View.VISIBLE);
				maskView.setImageResource(R.drawable.ic_movie_white);
				maskView.setBackgroundResource(R.drawable.bg_black_mask_corner);
				break;
			}
			default: {
				maskView.setVisibility(View.GONE);
				break;
			}
			}
		} else if (mediaLink.getMediaLinkType().equalsIgnoreCase(WebLinkDigest.class.getName())) {
			// for web link
			WebLinkDigest linkDigest = (WebLinkDigest) mediaLink;
			// Title and digest are joined with a space when both are present. For example, title
			// "A" and digest "B" show "A B". Otherwise whichever is non-empty is shown, and with
			// neither the text falls back to the string resource `weblink_label`.
			if (!TextUtils.isEmpty(linkDigest.title)) {
				if (!TextUtils.isEmpty(linkDigest.digest)) {
					titleView.setText(String.format("%s %s", linkDigest.title, linkDigest.digest));
				} else {
					titleView.setText(linkDigest.title);
				}
			} else if (!TextUtils.isEmpty(linkDigest.digest)) {
				titleView.setText(linkDigest.digest);
			} else {
				titleView.setText(getContext().getString(R.string.weblink_label));
			}

			// The mask is always visible for links. It gets the dark background only when an image
			// is loaded behind it; background 0 removes it, leaving just the link icon.
			maskView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(linkDigest.imageURL)) {
				ImageDisplayUtils.displayImage(linkDigest.imageURL, iconView, ImageOptions.getHeaderResizeOptions());
				maskView.setBackgroundResource(R.drawable.bg_black_mask_corner);

			} else {
				maskView.setBackgroundResource(0);
			}
			maskView.setImageResource(R.drawable.ic_link_white);
		} else if (mediaLink.getMediaLinkType().equalsIgnoreCase(SegmentProfile.class.getName())) {
			// for segment
			SegmentProfile segmentProfile = (SegmentProfile) mediaLink;
			// Collects one label per kind of attached content (audio, image count, web link,
			// referenced-entity count), in that fixed order, joined by "+".
			List<String> tags = new ArrayList<String>();
			String media = "";
			StringBuilder content = new StringBuilder();
			if (segmentProfile.content.audio != null) {
				tags.add("语音");
			}
			if (segmentProfile.content.imageURLs != null && segmentProfile.content.imageURLs.size() > 0) {
				tags.add(String.format("%d张图片", segmentProfile.content.imageURLs.size()));
			}
			if (segmentProfile.content.webLinkDigest != null) {
				tags.add("网页链接");
			}
			if (segmentProfile.referenceEntities != null && segmentProfile.referenceEntities.size() > 0) {
				tags.add(String.format("%d个引用果实", segmentProfile.referenceEntities.size()));
			}
			if (tags.size() > 0) {
				media = TextUtils.join("+", tags);
			}
			// The result is wrapped in brackets: "[text(media)]" when there is text, otherwise
			// "[media]". For example, text "hi" with audio and 2 images gives "[hi(<audio
			// label>+<2-image label>)]". Text alone gives "[hi()]", and nothing at all gives "[]".
			content.append("[");
			if (!TextUtils.isEmpty(segmentProfile.content.text)) {
				content.append(segmentProfile.content.text).append("(").append(media).append(")");
			} else {
				content.append(media);
			}
			content.append("]");
			titleView.setText(content.toString());
			ImageDisplayUtils.displayImage(
					ImageType.THUMBNAILS.withImageType(segmentProfile.entity.avatarURL), iconView,
					ImageOptions.getCenterCropOptions());
			// Removes the placeholder background set in `init` so only the author avatar shows
			// under the quote mask.
			iconView.setBackgroundResource(0);
			maskView.setVisibility(View.VISIBLE);
			maskView.setImageResource(R.drawable.ic_quotes_white);
		}
	}

	public MediaLinkable getMediaLink() {
		return mediaLink;
	}

}
