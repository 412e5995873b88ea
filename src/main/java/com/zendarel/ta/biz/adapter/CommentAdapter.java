/*
 * Backs a list view of comments: the adapter holds a list of CommentProfile entries that callers
 * replace, append to or clear, and getView binds one entry per row into a recycled row layout.
 * Each row shows the creator's thumbnail avatar, relative time and text. When the comment has a
 * receiver with a positive uid, the name line becomes styled creator and receiver text with
 * separate spans; otherwise it shows the creator's name alone. Clicks and long clicks go through
 * per-position listener objects built on every bind, and the two listener fields hold the caller's
 * callbacks.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ListDataAdapter {

	/**
	 * Starts empty so that count and lookups work before any data arrives.
	 */
	private List<CommentProfile> comments = new ArrayList<CommentProfile>(0);
	final Context context;
	CommentActionListener listener;
	OnCommentLongClickListener longClickListener;
	
	public CommentAdapter(Context context){
		this.context = context;
	}
	
	public void setListener(CommentActionListener listener){
		this.listener = listener;
	}

	public void setLongClickListener(OnCommentLongClickListener longClickListener){
		this.longClickListener = longClickListener;
	}

	@Override
	public void replaceItems(List data) {
		// A null argument empties the current list instead of storing null. A non-null list is
		// kept by reference, so later add calls write into the caller's list object.
		if (data != null) {
			this.comments = data;
		} else if (this.comments != null) {
			this.comments.clear();
		}
	}
	@Override
	public void addItem(Object item) {
		CommentProfile comment = (CommentProfile) item;
		addComment(comment);
	}

	@Override
	public void addAllItems(List data) {
		// Null or empty input leaves the list untouched.
		if (data != null && !data.isEmpty()) {
			if (this.comments == null) {
				this.comments = new ArrayList<CommentProfile>();
			}
			this.comments.addAll(data);
		}
	}

	public void addComment(CommentProfile comment) {
		// A null comment is skipped rather than stored.
		if (comment != null) {
			if (this.comments == null) {
				this.comments = new ArrayList<CommentProfile>();
			}
			this.comments.add(comment);
		}
	}

	@Override
	public List<CommentProfile> getItems() {
		return this.comments;
	}
	@Override
	public int getCount() {
		return this.comments != null ? this.comments.size() : 0;
	}

	public CommentProfile getComment(int index){
		// Returns null only when no list exists; an out-of-range index still throws from List.get.
		return this.comments != null ? this.comments.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a row slot, not a particular comment.
		return (long) position;
	}

	@Override
	public void clearItems() {
		if (this.comments != null){
			this.comments.clear();
		}
		
	}

	@Override
	public Object getItem(int arg0) {
		return this.getComment(arg0);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CommentHolder holder;
		// A fresh row is inflated only when no recycled view is given; the holder stored in the
		// tag spares recycled rows the findViewById lookups.
		if(view == null){
			view = inflater.inflate(R.layout.listview_comment_item_layout, null);
			holder = new CommentHolder();
			holder.avatar = (ImageView)view.findViewById(R.id.img_uavatar);
			holder.nameView = (TextView)view.findViewById(R.id.tv_uname);
			holder.timeView = (TextView)view.findViewById(R.id.tv_time);
			holder.contentView = (TextView)view.findViewById(R.id.tv_content);
			view.setTag(holder);
		}else{
			holder = (CommentHolder)view.getTag();
		}

		// Listeners are replaced on every bind because a recycled row may now show a different
		// position.
		view.setLongClickable(true);
		view.setOnLongClickListener(new ItemLongClickListener(CommentAdapter.this, position));
		view.setOnClickListener(new ClickPositionListener(CommentAdapter.this, position));

		CommentProfile profile = this.comments.get(position);
		ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(profile.creator.avatarURL), holder.avatar, ImageOptions.getFadeOptions());

		holder.timeView.setText(DateUtils.toRelativeTime(profile.createTime));
		holder.contentView.setText(profile.content);

		// A receiver with uid above zero marks a reply; a receiver with uid 0 or below is shown
		// like a plain comment.
		if (profile.receiver != null && profile.receiver.uid > 0) {
			bindReplyText(profile, holder.nameView);
			holder.avatar.setOnClickListener(new CommentAvatarClickListener(CommentAdapter.this, profile));
		} else {
			holder.nameView.setText(profile.creator.name);
			holder.nameView.setOnClickListener(new CommentAuthorClickListener(CommentAdapter.this, profile));
			holder.avatar.setOnClickListener(new CommentAvatarClickListener(CommentAdapter.this, profile));
		}
		return view;
	}

	/**
	 * Appends the creator name, the fixed two-character joining literal and the receiver name,
	 * each with its own span. For creator "Ann" and receiver "Bo" the spans cover 0–3, 3–5 and
	 * 5–7. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a boundary out of the neighbouring
	 * span.
	 */
	private void bindReplyText(CommentProfile profile, TextView view) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(profile.creator.name);
		int end = builder.length();
		builder.setSpan(new CreatorClickSpan(CommentAdapter.this, profile), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = builder.length();
		builder.append("回复");
		end = builder.length();
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		start = builder.length();
		builder.append(profile.receiver.name);
		end = builder.length();
		builder.setSpan(new ReceiverClickSpan(CommentAdapter.this, profile), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(builder);
		// LinkMovementMethod routes taps on the text to clickable spans inside it.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Caches a row's child views and is stored as the row's tag.
	 */
	static class CommentHolder{
		ImageView avatar;
		TextView nameView;
		TextView timeView;
		TextView contentView;
	}
	public interface CommentActionListener {
		public void onItemClick(View view, int position);
		public void onUserClick(UserSimpleProfile user);
	}

	public interface OnCommentLongClickListener {
		void onItemLongClick(View view, int position);
	}
}
