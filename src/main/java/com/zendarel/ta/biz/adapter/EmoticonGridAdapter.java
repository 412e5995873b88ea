/*
 * Shows a fixed list of Emoticon items as grid cells, each wired to an EmoticonClickListener that
 * reports taps to the shared EmoticonSelectListener. Cell images load only while a listener is
 * set. Icons whose path has an unknown source are handed to the listener to display, and all
 * others go through EmoticonImageLoader. The cell height comes from setItemHeight.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.widget.keyboard.model.Emoticon;
import com.zendarel.ta.biz.widget.keyboard.utils.image.EmoticonImageLoader;
import com.zendarel.ta.biz.widget.keyboard.utils.image.IconSource;
import com.zendarel.ta.biz.widget.keyboard.view.listener.EmoticonSelectListener;

import java.io.IOException;
import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {
	
	private List<Emoticon> emoticons;
	private LayoutInflater inflater;
	private Context context;
	private int itemHeight = 0;
	/**
	 * Package-private so EmoticonClickListener can read it when a cell is tapped. While it is
	 * null, getView loads no images.
	 */
	EmoticonSelectListener listener;

	public EmoticonGridAdapter(Context context, List<Emoticon> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.emoticons = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, since it is read here without a
		// check.
		return emoticons.size();
	}

	@Override
	public Object getItem(int position) {
		return emoticons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmoticonViewHolder holder = null;
		if (convertView == null) {
			holder = new EmoticonViewHolder();
			convertView = inflater.inflate(R.layout.chat_bar_emoticon_item, null);
			// Width matches the parent and height is the current itemHeight, which stays 0 until
			// setItemHeight is called.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(param);
			holder.faceImage = (ImageView) convertView.findViewById(R.id.item_iv_face);
			holder.faceText = (TextView) convertView.findViewById(R.id.item_tv_face);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			convertView.setTag(holder);
		} else {
			holder = (EmoticonViewHolder) convertView.getTag();
		}
		final Emoticon emoticon = emoticons.get(position);
		// A null entry skips all binding for this cell.
		if (emoticon != null) {
			holder.parentLayout.setBackgroundResource(R.drawable.sticker_item_bg_selector);
			if (null != listener) {
				// icons of an unknown source are displayed by the listener
				if (IconSource.IconSourceType.fromPath(emoticon.getIconPath()) == IconSource.IconSourceType.UNKNOWN) {
					if (null != listener) {
						listener.onDisplayEmoticon(emoticon);
					}
				} else {
					try {
						EmoticonImageLoader.getInstance(context).displayImage(emoticon.getIconPath(), holder.faceImage);
					} catch (IOException e) {
						// A failed load is only printed, and the cell's image is left as it was.
						e.printStackTrace();
					}
				}
			}
			// A new listener is set on every bind, so a recycled cell reports the emoticon now at
			// this position.
			convertView.setOnClickListener(new EmoticonClickListener(this, emoticon));
			// Type 2 shows its content in the text label, with no padding. Other types hide the label
			// and pad the content by 10 px on each side, since setPadding takes pixels.
			if (emoticon.getType() == 2L) {
				holder.faceText.setVisibility(View.VISIBLE);
				holder.faceText.setText(emoticon.getContent());
				holder.contentLayout.setPadding(0, 0, 0, 0);
			} else {
				holder.faceText.setVisibility(View.GONE);
				holder.contentLayout.setPadding(10, 10, 10, 10);
			}
		}

		return convertView;
	}

	public void setItemHeight(int height, int displayHeight) {
		// Only the height is stored. notifyDataSetChanged redraws the grid, but cells inflated
		// earlier keep the height they were created with.
		this.itemHeight = height;
		notifyDataSetChanged();
	}

	public void setListener(EmoticonSelectListener listener) {
		this.listener = listener;
	}
	
	class EmoticonViewHolder {
		public ImageView faceImage;
		public TextView faceText;
		public RelativeLayout parentLayout;
		public RelativeLayout contentLayout;
	}
}
