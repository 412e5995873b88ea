/*
 * Turns a list of EntityMsg objects into list rows with a layout per message kind. getView has
 * EntityMsgTypes map each message's raw type to a view type from 0 to 11. It then builds the
 * matching EntityMsgHolder subclass for a new row, or reuses the holder tagged on a recycled row,
 * and calls canRender and bind. Each bind resets the row through the base class, fills texts,
 * spans, images and buttons, and stores the position that click handlers report. Taps go to
 * listener objects the caller registers through the setters, and every holder shares the adapter's
 * context and message list.
 */
package com.zendarel.ta.biz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.imagegrid.ImageGridHelper;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.emsg.AgreeMergingAppEMsgContent;
import com.zendarel.ta.net.model.item.emsg.AgreeOwnAppNotiOwnersEMsgContent;
import com.zendarel.ta.net.model.item.emsg.AgreeOwnNotiOwnersEMsgContent;
import com.zendarel.ta.net.model.item.emsg.ApplyMergingEMsgContent;
import com.zendarel.ta.net.model.item.emsg.ApplyOwnerEMsgContent;
import com.zendarel.ta.net.model.item.emsg.CommentEMsgContent;
import com.zendarel.ta.net.model.item.emsg.CreateEMsgContent;
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.net.model.item.emsg.GuideEMsgContent;
import com.zendarel.ta.net.model.item.emsg.HiddenEMsgContent;
import com.zendarel.ta.net.model.item.emsg.LikeEMsgContent;
import com.zendarel.ta.net.model.item.emsg.RefuseMergingAppEMsgContent;
import com.zendarel.ta.net.model.item.emsg.RefuseOwnerAppEMsgContent;
import com.zendarel.ta.net.model.item.emsg.ReplyCommentEMsgContent;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * Row click handling lives in the holders, each of which is its own View.OnClickListener and
 * reaches the adapter's listener fields through the enclosing instance.
 */
public class EntityMsgAdapter extends ListDataAdapter implements View.OnClickListener {
	EntityClickListener entityClickListener;
	/**
	 * Receives the SegmentProfile tagged on the row when the segment, like, comment, reply-comment
	 * or hidden-found row itself is tapped.
	 */
	private SegmentClickListener segmentClickListener;
	/**
	 * Package-private like several listeners here, so code in this package can read it through a
	 * holder's adapter field; SegmentHolder calls it with the segment creator.
	 */
	UserClickListener userClickListener;
	EntityNameClickListener entityNameClickListener;
	EntityMsgClickListener entityMsgClickListener;
	/**
	 * InviteOwnerHolder calls the invite listeners with the message entity, and the row is marked
	 * confirmed whether or not a listener is set.
	 */
	private InviteAcceptListener inviteAcceptListener;
	private InviteRefuseListener inviteRefuseListener;
	/**
	 * ApplyOwnerHolder's accept button calls this with the sender first and the entity second.
	 */
	private OwnerApplyAcceptListener ownerApplyAcceptListener;
	/**
	 * Only its presence is tested in this file: when it is non-null, ApplyOwnerHolder's refuse
	 * button opens the reason dialog.
	 */
	OwnerApplyRefuseListener ownerApplyRefuseListener;
	/**
	 * ApplyMergingHolder's accept button passes the message entity, the sender and the content's
	 * applyEntity, in that order.
	 */
	private MergeApplyAcceptListener mergeApplyAcceptListener;
	/**
	 * The CommentHolder action listener.
	 */
	private ReplyListener replyListener;
	/**
	 * When non-null, ApplyMergingHolder's refuse button opens a reason dialog instead of doing
	 * nothing.
	 */
	MergeApplyRefuseListener mergeApplyRefuseListener;
	/**
	 * The WebLink action listener.
	 */
	LinkClickListener linkClickListener;
	/**
	 * The CreateNoteHolder action listener.
	 */
	private CloseStatusListener closeStatusListener;
	/**
	 * TaskHolder's action button calls it with the message's raw type and its GuideEMsgContent.
	 */
	private GuideActionListener guideActionListener;
	/**
	 * The message list.
	 */
	private List<EntityMsg> msgs = new ArrayList<EntityMsg>(0);
	/**
	 * Used for inflating rows, reading string and dimension resources and building the refuse
	 * dialogs; getView returns no row while it is null.
	 */
	Context context;

	@Override
	public void addItem(Object item) {
		// The cast throws ClassCastException for any object that is not an EntityMsg; a null item
		// passes the cast and addMsg then drops it.
		addMsg((EntityMsg) item);
	}

	@Override
	public Object getItem(int position) {
		// Same bounds behaviour as getMsg, because it simply delegates there.
		return getMsg(position);
	}

	/**
	 * Instantiates a new entity message adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public EntityMsgAdapter(Context context) {
		// This context is the one every holder, image adapter and refuse dialog uses, so it has to
		// be able to show an AlertDialog.
		this.context = context;
	}

	/**
	 * Sets the entity click listener.
	 * 
	 * @param listener
	 *            the new entity click listener
	 */
	public void setEntityClickListener(EntityClickListener listener) {
		entityClickListener = listener;
	}

	/**
	 * Sets the segment click listener.
	 * 
	 * @param listener
	 *            the new segment click listener
	 */
	public void setSegmentClickListener(SegmentClickListener listener) {
		segmentClickListener = listener;
	}

	/**
	 * Sets the user click listener.
	 * 
	 * @param listener
	 *            the new user click listener
	 */
	public void setUserClickListener(UserClickListener listener) {
		userClickListener = listener;
	}

	/**
	 * Sets the entity name click listener.
	 * 
	 * @param listener
	 *            the new entity name click listener
	 */
	public void setEntityNameClickListener(EntityNameClickListener listener) {
		entityNameClickListener = listener;
	}

	/**
	 * Sets the entity message click listener.
	 * 
	 * @param listener
	 *            the new entity message click listener
	 */
	public void setEntityMsgClickListener(EntityMsgClickListener listener) {
		entityMsgClickListener = listener;
	}

	/**
	 * Sets the invite accept listener.
	 * 
	 * @param listener
	 *            the new invite accept listener
	 */
	public void setInviteAcceptListener(InviteAcceptListener listener) {
		inviteAcceptListener = listener;
	}

	/**
	 * Sets the invite refuse listener.
	 * 
	 * @param listener
	 *            the new invite refuse listener
	 */
	public void setInviteRefuseListener(InviteRefuseListener listener) {
		inviteRefuseListener = listener;
	}

	/**
	 * Sets the owner apply accept listener.
	 * 
	 * @param listener
	 *            the new owner apply accept listener
	 */
	public void setOwnerApplyAcceptListener(OwnerApplyAcceptListener listener) {
		ownerApplyAcceptListener = listener;
	}

	/**
	 * Sets the owner apply refuse listener.
	 * 
	 * @param listener
	 *            the new owner apply refuse listener
	 */
	public void setOwnerApplyRefuseListener(OwnerApplyRefuseListener listener) {
		ownerApplyRefuseListener = listener;
	}

	/**
	 * Sets the merge apply accept listener.
	 * 
	 * @param listener
	 *            the new merge apply accept listener
	 */
	public void setMergeApplyAcceptListener(MergeApplyAcceptListener listener) {
		mergeApplyAcceptListener = listener;
	}

	/**
	 * Sets the merge apply refuse listener.
	 * 
	 * @param listener
	 *            the new merge apply refuse listener
	 */
	public void setMergeApplyRefuseListener(MergeApplyRefuseListener listener) {
		mergeApplyRefuseListener = listener;
	}

	/**
	 * Sets the reply listener.
	 * 
	 * @param listener
	 *            the new reply listener
	 */
	public void setReplyListener(ReplyListener listener) {
		replyListener = listener;
	}

	/**
	 * Sets the web link click listener.
	 * 
	 * @param linkClickListener
	 *            the new web link click listener
	 */
	public void setLinkClickListener(LinkClickListener linkClickListener) {
		this.linkClickListener = linkClickListener;
	}

	/**
	 * Sets the close status listener.
	 * 
	 * @param listener
	 *            the new close status listener
	 */
	public void setCloseStatusListener(CloseStatusListener listener) {
		closeStatusListener = listener;
	}

	/**
	 * Sets the guide action listener.
	 * 
	 * @param guideActionListener
	 *            the new guide action listener
	 */
	public void setGuideActionListener(GuideActionListener guideActionListener) {
		this.guideActionListener = guideActionListener;
	}

	@Override
	public void replaceItems(List items) {
		// A non-null list is kept by reference, not copied, so later changes by the caller show up
		// here. The raw List must hold only EntityMsg objects, or reading an entry in getView
		// fails on the cast.
		if (items != null) {
			this.msgs = items;
		} else if (this.msgs != null) {
			this.msgs.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		// Null or empty input is ignored; otherwise the new elements go after the existing ones in
		// their given order. None of these mutators notify the list view themselves.
		if (items != null && !items.isEmpty()) {
			if (this.msgs == null) {
				this.msgs = new ArrayList<EntityMsg>();
			}
			this.msgs.addAll(items);
		}
	}

	/**
	 * Adds the entity message.
	 * 
	 * @param msg
	 *            the entity message to add
	 */
	public void addMsg(EntityMsg msg) {
		// Null messages are dropped here, so this path never adds a null entry that
		// getItemViewType would map to -1.
		if (msg != null) {
			if (msgs == null) {
				msgs = new ArrayList<EntityMsg>();
			}
			msgs.add(msg);
		}
	}

	@Override
	public List<EntityMsg> getItems() {
		// Returns the live list, not a copy, so a caller that edits it changes what the adapter
		// shows.
		return msgs;
	}

	@Override
	public int getCount() {
		return msgs != null ? msgs.size() : 0;
	}

	/**
	 * Gets the entity message.
	 * 
	 * @param position
	 *            the position of the entity message list
	 * @return the entity message
	 */
	public EntityMsg getMsg(int position) {
		// Bounds are left to the list's own get, which throws for a position outside 0 to
		// getCount() - 1.
		return msgs != null ? msgs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are inserted or removed
		// before a row.
		return position;
	}

	@Override
	public void clearItems() {
		if (msgs != null) {
			// Empties the held list in place; after replaceItems that list is the caller's object.
			msgs.clear();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Has to cover every value getItemViewType returns other than -1; EntityMsgTypes reports
		// 12, for view types 0 to 11.
		return EntityMsgTypes.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		EntityMsg msg = getMsg(position);
		if (msg != null) {
			return EntityMsgTypes.getViewType(msg.type);
		} else {
			// -1 matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view does not recycle such
			// a row, and getView logs it and returns no row.
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a context nothing can be inflated or formatted, so no row is produced.
		if (context == null) {
			return null;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EntityMsgHolder holder = null;
		// A new row gets a holder chosen by view type, while a recycled row already carries its
		// holder as the tag; the list view only passes back rows created for the same view type.
		if (convertView == null) {
			int viewType = getItemViewType(position);
			// The case numbers are the view types from EntityMsgTypes.getViewType and must stay in
			// step with it and with each holder's canRender. For example, raw type 13 maps to view
			// type 8, so the row gets an ApplyOwnerHolder, and raw type 4 maps to 10, giving a
			// CreateNoteHolder.
			switch (viewType) {
			case -1:
				Logger.error("getItemViewType on position " + position + " fail.");
				return null;
			case 0:
				holder = new MsgHolder(inflater);
				break;
			case 1:
				holder = new InviteOwnerHolder(inflater);
				break;
			case 2:
				holder = new HiddenHolder(inflater);
				break;
			case 3:
				holder = new HiddenFoundHolder(inflater);
				break;
			case 4:
				holder = new SegmentHolder(inflater);
				break;
			case 5:
				holder = new LikeHolder(inflater);
				break;
			case 6:
				holder = new CommentHolder(inflater);
				break;
			case 7:
				holder = new ReplyCommentHolder(inflater);
				break;
			case 8:
				holder = new ApplyOwnerHolder(inflater);
				break;
			case 9:
				holder = new ApplyMergingHolder(inflater);
				break;
			case 10:
				holder = new CreateNoteHolder(inflater);
				break;
			case 11:
				holder = new TaskHolder(inflater);
				break;
			default:
				holder = new MsgHolder(inflater);
				break;
			}
			// Storing the holder as the row's tag lets a recycled row be rebound without inflating
			// again or repeating the findViewById lookups.
			convertView = holder.getItemView();
			convertView.setTag(holder);
		} else {
			holder = (EntityMsgHolder) convertView.getTag();
		}
		EntityMsg msg = msgs.get(position);
		// canRender rejects a holder whose view type does not match the message. In that case, or
		// for a null entry, the error is logged and null is returned instead of a row.
		if (msg != null && holder.canRender(msg)) {
			holder.bind(position, msg);
		} else {
			Logger.error("chould not render EntityMsg on position " + position);
			return null;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The Class TaskHolder.
	 */
	class TaskHolder extends EntityMsgHolder {

		/** The message view. */
		protected TextView messageView;
		private LinearLayout entityLayout;
		private ImageView avatarView;
		private TextView entityNameView;
		private Button actionButton;

		/**
		 * Instantiates a new task holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public TaskHolder(LayoutInflater inflater) {
			// Inflated with a null parent, so the layout root's own layout_ attributes are not
			// applied and the list view gives the row its default parameters.
			itemView = inflater.inflate(R.layout.listview_emsg_item_task_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			messageView = (TextView) itemView.findViewById(R.id.tv_msg);
			entityLayout = (LinearLayout) itemView.findViewById(R.id.ll_entity);
			avatarView = (ImageView) itemView.findViewById(R.id.img_eavatar);
			entityNameView = (TextView) itemView.findViewById(R.id.tv_ename);
			actionButton = (Button) itemView.findViewById(R.id.btn_action);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw types 23 to 29, the ones EntityMsgTypes maps to 11.
			if (EntityMsgTypes.getViewType(eMsg.type) == 11) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			GuideEMsgContent msgContent = (GuideEMsgContent) eMsg.content;

			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			// The base bind resets this holder, then writes the digest, the creation time and the
			// position.
			super.bind(position, eMsg);

			// The message is stored on the button's tag, so onClick reads the message of whichever
			// row the button currently shows.
			actionButton.setOnClickListener(this);
			actionButton.setTag(eMsg);

			messageView.setText(msgContent.guideDesc);

			// Without an entity the whole entity block is hidden, so a recycled row shows no
			// avatar or name from an earlier message.
			if (msgContent.entity != null) {//have entity
				entityLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(msgContent.entity.avatarURL), avatarView, ImageOptions.getCenterCropOptions());
				entityNameView.setText(msgContent.entity.name);
			} else {
				entityLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void reset() {
			super.reset();

			// entityLayout and the action button are left as they are here, because bind sets the
			// visibility, tag and listener again for every row it renders.
			messageView.setText(null);
		}

		@Override
		public void onClick(View v) {
			EntityMsg eMsg;
			GuideEMsgContent content;
			switch (v.getId()) {
			// Only the action button is handled; a click on any other view is ignored without
			// reaching the base handler.
			case R.id.btn_action:
				// The message comes from the tag set in bind, not from the adapter's list, so
				// later list changes do not alter which message is reported.
				eMsg = (EntityMsg) v.getTag();
				content = (GuideEMsgContent) eMsg.content;
				if (guideActionListener != null) {
					guideActionListener.onGuideAction(v, eMsg.type, content);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The Class ApplyMergingHolder.
	 */
	class ApplyMergingHolder extends EntityMsgHolder {

		/** The content view. */
		protected TextView contentView;
		/** The accept button. */
		protected Button acceptButton;
		/** The refuse button. */
		protected Button refuseButton;
		/** The confirm view. */
		protected TextView confirmView;

		/**
		 * Instantiates a new apply merging holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public ApplyMergingHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_apply_merging_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			contentView = (TextView) itemView.findViewById(R.id.tv_emsg_content);
			acceptButton = (Button) itemView.findViewById(R.id.btn_accept);
			refuseButton = (Button) itemView.findViewById(R.id.btn_refuse);
			confirmView = (TextView) itemView.findViewById(R.id.tv_confirm_msg);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 17, the one type mapped to view type 9.
			if (EntityMsgTypes.getViewType(eMsg.type) == 9) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			EntitySimpleProfile applyE = null;

			SpannableStringBuilder content = new SpannableStringBuilder();

			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			// The content may be null. The sender and entity names then fall back to empty strings
			// in the no-content format.
			ApplyMergingEMsgContent msgContent = (ApplyMergingEMsgContent) eMsg.content;
			if (msgContent != null) {
				applyE = msgContent.applyEntity;
			}
			// With a message text the three-argument format is used, otherwise the two-argument
			// one. Both receive empty strings instead of null names, so String.format never writes
			// the word null into the text.
			if (msgContent != null && msgContent.msgContent != null) {
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_merge_apply), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "",
						(applyE != null && applyE.name != null) ? applyE.name : "", msgContent.msgContent));
			} else {
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_merge_apply_no_content), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "",
						(applyE != null && applyE.name != null) ? applyE.name : ""));
			}
			// The sender span runs from index 0, which depends on each format placing the sender
			// name first. An empty name gets no span.
			if (eMsg.sender != null && eMsg.sender.name != null && eMsg.sender.name.length() > 0) {
				content.setSpan(new SenderClickSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The entity span covers the first occurrence of the entity name in the formatted
			// text. When indexOf finds no match it returns -1, and no span is set.
			if (applyE != null && applyE.name != null && applyE.name.length() > 0) {
				int start = content.toString().indexOf(applyE.name);
				if (start >= 0) {
					content.setSpan(new ProfileClickSpan(this, applyE), start, start + applyE.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// LinkMovementMethod routes taps on the text to the spans in it, and it is set on
			// every bind of this row.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setText(content);

			// The confirmed state is stored on the EntityMsg itself. A row rebound after a choice
			// shows the saved confirmMsg instead of the buttons.
			if (eMsg.isConfirmed) {
				acceptButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);

				confirmView.setText(eMsg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
			} else {
				// Each button carries the message as its tag, so onClick acts on the message this
				// row showed when tapped.
				acceptButton.setTag(eMsg);
				acceptButton.setOnClickListener(this);
				acceptButton.setVisibility(View.VISIBLE);

				refuseButton.setTag(eMsg);
				refuseButton.setOnClickListener(this);
				refuseButton.setVisibility(View.VISIBLE);

				confirmView.setText(null);
				confirmView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void reset() {
			super.reset();

			contentView.setText(null);

			// Restores the unconfirmed look and clears the button tags and listeners, so a stale
			// message cannot be acted on between reset and the next bind.
			acceptButton.setVisibility(View.VISIBLE);
			acceptButton.setTag(null);
			acceptButton.setOnClickListener(null);

			refuseButton.setVisibility(View.VISIBLE);
			refuseButton.setTag(null);
			refuseButton.setOnClickListener(null);

			confirmView.setText(null);
			confirmView.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			EntityMsg msg;
			switch (v.getId()) {
			case R.id.btn_accept:
				msg = (EntityMsg) v.getTag();
				if (mergeApplyAcceptListener != null) {
					// The listener gets the message entity, its sender and the content's
					// applyEntity, in that order. The position is the holder's value from the last
					// bind.
					ApplyMergingEMsgContent msgContent = (ApplyMergingEMsgContent) msg.content;
					EntitySimpleProfile tE = msgContent.applyEntity;

					mergeApplyAcceptListener.onMergeApplyAccept(v, position, msg.entity, msg.sender, tE);
				}
				// The row is marked confirmed even when no listener is set, and the accept text is
				// stored on the message so it survives recycling.
				msg.isConfirmed = true;
				msg.confirmMsg = EntityMsgAdapter.this.context.getString(R.string.emsg_click_accept_msg);

				// The visible widgets are updated at once; a later bind of the same message
				// reaches the same state through isConfirmed.
				acceptButton.setVisibility(View.GONE);

				refuseButton.setVisibility(View.GONE);

				confirmView.setText(msg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_refuse:
				// Refusal only opens a dialog when a listener is registered. Cancel does nothing.
				// The holder, the text field and the clicked button go to
				// RefuseConfirmListener, and nothing in this method marks the message
				// confirmed.
				if (mergeApplyRefuseListener != null) {
					EditText editText = new EditText(context);
					editText.setHint(context.getString(R.string.emsg_refuse_msg_hint));

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.emsg_merge_apply_refuse_msg_title));
					builder.setMessage(context.getString(R.string.emsg_merge_apply_refuse_msg_desc));
					builder.setView(editText);

					builder.setPositiveButton(context.getString(R.string.label_confirm), new RefuseConfirmListener(this, editText, v));

					builder.setNegativeButton(context.getString(R.string.label_cancel), null);

					AlertDialog refuseDialog = builder.create();
					refuseDialog.show();
				}
				break;
			default:
				// Ids other than accept and refuse go to the base holder handler.
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class ApplyOwnerHolder.
	 */
	class ApplyOwnerHolder extends EntityMsgHolder {

		/** The content view. */
		protected TextView contentView;
		/** The accept button. */
		protected Button acceptButton;
		/** The refuse button. */
		protected Button refuseButton;
		/** The confirm view. */
		protected TextView confirmView;

		/**
		 * Instantiates a new apply owner holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public ApplyOwnerHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_apply_owner_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			contentView = (TextView) itemView.findViewById(R.id.tv_emsg_content);
			acceptButton = (Button) itemView.findViewById(R.id.btn_accept);
			refuseButton = (Button) itemView.findViewById(R.id.btn_refuse);
			confirmView = (TextView) itemView.findViewById(R.id.tv_confirm_msg);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 13, mapped to view type 8.
			if (EntityMsgTypes.getViewType(eMsg.type) == 8) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			SpannableStringBuilder content = new SpannableStringBuilder();

			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			// Unlike the merge row, only the sender name is formatted in, plus the content's
			// message text when there is one.
			ApplyOwnerEMsgContent msgContent = (ApplyOwnerEMsgContent) eMsg.content;
			if (msgContent != null && msgContent.msgContent != null) {
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_apply), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "",
						msgContent.msgContent));
			} else {
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_apply_no_content), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
			}
			// OtherSenderClickSpan is bound to this holder and message. Its range from 0 depends
			// on the sender name opening the text.
			if (eMsg.sender != null && eMsg.sender.name != null && eMsg.sender.name.length() > 0) {
				content.setSpan(new OtherSenderClickSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setText(content);

			// The same stored flag as in the merge row decides between the buttons and the saved
			// confirmation text.
			if (eMsg.isConfirmed) {
				acceptButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);

				confirmView.setText(eMsg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
			} else {
				acceptButton.setTag(eMsg);
				acceptButton.setOnClickListener(this);
				acceptButton.setVisibility(View.VISIBLE);

				refuseButton.setTag(eMsg);
				refuseButton.setOnClickListener(this);
				refuseButton.setVisibility(View.VISIBLE);

				confirmView.setText(null);
				confirmView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void reset() {
			super.reset();

			contentView.setText(null);

			acceptButton.setVisibility(View.VISIBLE);
			acceptButton.setTag(null);
			acceptButton.setOnClickListener(null);

			refuseButton.setVisibility(View.VISIBLE);
			refuseButton.setTag(null);
			refuseButton.setOnClickListener(null);

			confirmView.setText(null);
			confirmView.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			EntityMsg msg;
			switch (v.getId()) {
			case R.id.btn_accept:
				msg = (EntityMsg) v.getTag();
				if (ownerApplyAcceptListener != null) {
					// The listener gets the sender and then the entity, which is a different order
					// from the merge accept call.
					ownerApplyAcceptListener.onOwnerApplyAccept(v, position, msg.sender, msg.entity);
				}
				// The message is marked only after the listener returns, so a listener that throws
				// leaves the row unconfirmed.
				msg.isConfirmed = true;
				msg.confirmMsg = EntityMsgAdapter.this.context.getString(R.string.emsg_click_accept_msg);

				acceptButton.setVisibility(View.GONE);

				refuseButton.setVisibility(View.GONE);

				confirmView.setText(msg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_refuse:
				// Refusal only opens a dialog when a listener is registered. The holder, the text
				// field and the clicked button go to OtherRefuseConfirmListener; nothing here marks
				// the message confirmed.
				if (ownerApplyRefuseListener != null) {
					EditText editText = new EditText(context);
					editText.setHint(context.getString(R.string.emsg_refuse_msg_hint));

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.emsg_own_apply_refuse_msg_title));
					builder.setMessage(context.getString(R.string.emsg_own_apply_refuse_msg_desc));
					builder.setView(editText);

					builder.setPositiveButton(context.getString(R.string.label_confirm), new OtherRefuseConfirmListener(this, editText, v));

					builder.setNegativeButton(context.getString(R.string.label_cancel), null);

					AlertDialog refuseDialog = builder.create();
					refuseDialog.show();
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class ReplyCommentHolder.
	 */
	class ReplyCommentHolder extends EntityMsgHolder {

		/** The reply comment view. */
		protected TextView replyCommentView;
		/** The comment view. */
		protected TextView commentView;
		/** The reply button. */
		protected Button replyButton;
		/**
		 * Groups the caption, the one-image table and the two horizontal lists that show the
		 * commented segment below the two comment lines.
		 */
		ImageGridHelper contentHolder;

		/**
		 * Instantiates a new reply comment holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public ReplyCommentHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_reply_comment_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			replyCommentView = (TextView) itemView.findViewById(R.id.tv_reply_comment);
			commentView = (TextView) itemView.findViewById(R.id.tv_comment);
			replyButton = (Button) itemView.findViewById(R.id.btn_reply);

			contentHolder = new ImageGridHelper();
			contentHolder.captionView = (TextView) itemView.findViewById(R.id.tv_content);
			contentHolder.imageTable = (TableLayout) itemView.findViewById(R.id.tl_images);
			// image gallery layout
			contentHolder.secondHorizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.hlv_image);

			// horizontal list view for link, audio, and reference entities
			contentHolder.horizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.horizontal_list_view);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 10, mapped to view type 7.
			if (EntityMsgTypes.getViewType(eMsg.type) == 7) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			// The session supplies the name, uid and avatar for the second line, which pairs the
			// session user's name with msgContent.comment; a null session or name leaves that part
			// empty and unlinked.
			Session session = SessionManager.getInstance().getSession();
			ReplyCommentEMsgContent msgContent = null;
			SegmentProfile segment = null;
			SpannableStringBuilder content = new SpannableStringBuilder();
			// canRender admits only type 10, so this switch needs a single case.
			switch (eMsg.type) {
			case 10:
				msgContent = (ReplyCommentEMsgContent) eMsg.content;
				segment = msgContent != null ? msgContent.segment : null;
				// Without content or segment the row shows only digest and time, and the row click
				// is switched off, although the reply button still gets its listener below.
				if (msgContent != null && segment != null) {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_comment_rply), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "",
							msgContent.replyComment != null ? msgContent.replyComment : ""));
					if (eMsg.sender != null && eMsg.sender.name != null) {
						// SenderSpanB covers the sender name at the start of the reply line. The
						// movement method is only set when such a span exists.
						content.setSpan(new SenderSpanB(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						replyCommentView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					replyCommentView.setText(content);
					// The message is stored under a resource id key, as View.setTag(int, Object)
					// requires, and onClick reads it back for taps on the reply text and on the
					// reply button.
					replyCommentView.setTag(R.id.tv_reply_comment, eMsg);
					replyCommentView.setOnClickListener(this);

					// A fresh builder keeps the spans of the reply line off the comment line.
					content = new SpannableStringBuilder();
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_comment), session != null && session.uname != null ? session.uname : "",
							msgContent.comment != null ? msgContent.comment : ""));
					if (session != null && session.uname != null) {
						// A UserSimpleProfile is built from the session's uid, name and avatar, so
						// UserProfileSpanB receives the same kind of object as the spans for other
						// users.
						UserSimpleProfile user = new UserSimpleProfile();
						user.uid = session.uid;
						user.name = session.uname;
						user.avatarURL = session.avatarUrl;
						content.setSpan(new UserProfileSpanB(this, user), 0, session.uname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						commentView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					commentView.setText(content);

					// segment.content is read without a null check here and in the media tests
					// below, so each segment needs non-null content.
					if (TextUtils.isEmpty(segment.content.text)) {
						contentHolder.captionView.setVisibility(View.GONE);
					} else {
						contentHolder.captionView.setVisibility(View.VISIBLE);
						contentHolder.captionView.setText(segment.content.text);
					}

					// The media strip shows when the segment has a related entity with an eid
					// above 0, audio, a link digest or at least one reference entity. Otherwise it
					// is hidden, so a recycled row shows no strip from an earlier message.
					if ((segment.relatedEntity != null && segment.relatedEntity.eid > 0L)
							|| segment.content.audio != null //有音频
							|| segment.content.webLinkDigest != null //有链接
							|| segment.referenceEntities != null && segment.referenceEntities.size() > 0 //引用实体大于0个
					) {
						contentHolder.horizontalList.setVisibility(View.VISIBLE);

						// The SegmentAdapter is created once per holder, sized to the dp content
						// width, and reused; later binds only swap the segment in.
						if (contentHolder.horizontalList.getHorizontalAdapter() == null) {//adapter 为空
							float width = getContentWidth();
							SegmentAdapter adapter = new SegmentAdapter(context, width);
							contentHolder.horizontalList.setHorizontalAdapter(adapter);
							adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
						}
						((SegmentAdapter) contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(segment);
						// A new item-click listener bound to this holder is attached on every
						// bind, replacing the previous one.
						contentHolder.horizontalList.setOnItemClickListener(new ReplyCommentItemClickListener(this));
					} else {
						contentHolder.horizontalList.setVisibility(View.GONE);
					}

					// Exactly one image goes into the table through fillImageTable, more than one
					// into the horizontal gallery, and a null or empty list hides both.
					if (segment.content.imageURLs != null && segment.content.imageURLs.size() == 1) {// has only one image url
						contentHolder.imageTable.setVisibility(View.VISIBLE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);

						ImageGridHelper.fillImageTable(context, contentHolder.imageTable, segment.content.imageURLs, 9);
					} else if (segment.content.imageURLs != null && segment.content.imageURLs.size() > 1) {// has more than one image url
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);
						// determine the image size
						float width = getContentWidth();
						// Three thumbnails share the content width after 5 + 5 is taken off, and
						// the result is capped at 100. For 340 dp that is (340 - 10) / 3 = 110,
						// capped to 100; for 250 dp it is 80. dpToPx turns this value into the
						// gallery height.
						float imageWidth = (width - 5 - 5) / 3;
						if (imageWidth > 100) {
							imageWidth = 100;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));
						// The top margin is the tiny layout margin in pixels, and the left, right
						// and bottom margins are zero.
						params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
						contentHolder.secondHorizontalList.setLayoutParams(params);

						// The image adapter is also created once per holder; replaceItems then
						// gives it the current message's URLs.
						if (contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
							HorizontalImageAdapter adapter = new HorizontalImageAdapter(context, width);
							contentHolder.secondHorizontalList.setHorizontalAdapter(adapter);
						}
						((HorizontalImageAdapter) contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(segment.content.imageURLs);
						contentHolder.secondHorizontalList.setOnItemClickListener(new ReplyCommentImageItemClickListener(this, segment));
					} else {
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);
					}

					// The segment is kept on the row under R.id.rl_emsg_item_reply_comment for the
					// row-click case in onClick.
					itemView.setTag(R.id.rl_emsg_item_reply_comment, segment);
					itemView.setOnClickListener(this);
				} else {
					// When content is missing the row does not react to taps, which keeps the
					// row-click case from reading an empty tag.
					itemView.setOnClickListener(null);
				}

				// The button listens even when content is missing, but onClick then finds no
				// message tag, since reset cleared it, and does nothing.
				replyButton.setOnClickListener(this);
				break;
			}
		}

		@Override
		protected void reset() {
			// Clears texts, tags and click listeners and empties the image table; the visibility
			// of the caption and lists is only set again when bind finds content.
			super.reset();

			replyButton.setOnClickListener(null);
			replyCommentView.setText(null);
			replyCommentView.setTag(R.id.tv_reply_comment, null);
			replyCommentView.setOnClickListener(null);

			commentView.setText(null);

			contentHolder.captionView.setText(null);
			contentHolder.imageTable.removeAllViews();

			itemView.setTag(R.id.rl_emsg_item_reply_comment, null);
			itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			EntityMsg eMsg;
			ReplyCommentEMsgContent content;
			CommentProfile comment;
			switch (v.getId()) {
			// paste item
			case R.id.rl_emsg_item_reply_comment:
				// This case needs the row root to have id R.id.rl_emsg_item_reply_comment, because
				// itemView is the view registered for it in bind.
				if (segmentClickListener != null) {
					SegmentProfile msgContent = (SegmentProfile) itemView.getTag(R.id.rl_emsg_item_reply_comment);
					segmentClickListener.onSegmentClick(v, position, msgContent);
				}
				break;
			// comment
			case R.id.tv_reply_comment:
			case R.id.btn_reply:
				// Both the reply text and the button use the message tagged on replyCommentView,
				// so replying works only after a bind that found content and segment.
				if (replyListener != null && replyCommentView.getTag(R.id.tv_reply_comment) != null) {
					eMsg = (EntityMsg) replyCommentView.getTag(R.id.tv_reply_comment);
					content = (ReplyCommentEMsgContent) eMsg.content;
					// A CommentProfile is built on the spot, with the reply's sender as creator
					// and content.rcid as cid, and passed together with the segment.
					comment = new CommentProfile();
					comment.creator = eMsg.sender;
					comment.cid = content.rcid;
					replyListener.onReply(v, position, content.segment, comment);
				}
				break;
			case R.id.rl_link:
				if (linkClickListener != null) {
					// The digest is read from the R.id.rl_link tag on the helper's linkView.
					WebLinkDigest link = (WebLinkDigest) contentHolder.linkView.getTag(R.id.rl_link);
					linkClickListener.onLinkClick(contentHolder.linkView, position, link);
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class CommentHolder.
	 */
	class CommentHolder extends EntityMsgHolder {

		/** The comment view. */
		protected TextView commentView;
		protected Button replyButton;
		/**
		 * Holds the caption, image table and horizontal lists for the commented segment.
		 */
		protected ImageGridHelper contentHolder;

		/**
		 * Instantiates a new comment holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public CommentHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_comment_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			commentView = (TextView) itemView.findViewById(R.id.tv_comment);
			replyButton = (Button) itemView.findViewById(R.id.btn_reply);

			contentHolder = new ImageGridHelper();
			contentHolder.captionView = (TextView) itemView.findViewById(R.id.tv_content);
			contentHolder.imageTable = (TableLayout) itemView.findViewById(R.id.tl_images);
			// image gallery layout
			contentHolder.secondHorizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.hlv_image);

			// horizontal list view for link, audio, and reference entities
			contentHolder.horizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.horizontal_list_view);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 9, mapped to view type 6.
			if (EntityMsgTypes.getViewType(eMsg.type) == 6) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			SegmentProfile msgContent = null;
			SpannableStringBuilder content = new SpannableStringBuilder();
			// canRender admits only type 9. The text starts with the sender name followed by the
			// comment.
			switch (eMsg.type) {
			case 9:
				CommentEMsgContent commentMsgContent = (CommentEMsgContent) eMsg.content;
				msgContent = commentMsgContent != null ? commentMsgContent.segment : null;
				if (commentMsgContent != null && msgContent != null) {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_comment),
							eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "",
							commentMsgContent.comment != null ? commentMsgContent.comment : ""));
					if (eMsg.sender != null && eMsg.sender.name != null) {
						// ThirdSenderClickSpan marks the sender name from index 0; the movement
						// method is only set when that span exists.
						content.setSpan(new ThirdSenderClickSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						commentView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					commentView.setText(content);
					// The tagged message serves both the comment text tap and the reply button in
					// onClick.
					commentView.setTag(R.id.tv_comment, eMsg);
					commentView.setOnClickListener(this);

					if (TextUtils.isEmpty(msgContent.content.text)) {
						contentHolder.captionView.setVisibility(View.GONE);
					} else {
						contentHolder.captionView.setVisibility(View.VISIBLE);
						contentHolder.captionView.setText(msgContent.content.text);
					}

					if ((msgContent.relatedEntity != null && msgContent.relatedEntity.eid > 0L)
							|| msgContent.content.audio != null //有音频
							|| msgContent.content.webLinkDigest != null //有链接
							|| msgContent.referenceEntities != null && msgContent.referenceEntities.size() > 0 //引用实体大于0个
					) {
						contentHolder.horizontalList.setVisibility(View.VISIBLE);

						if (contentHolder.horizontalList.getHorizontalAdapter() == null) {//adapter 为空
							float width = getContentWidth();
							SegmentAdapter adapter = new SegmentAdapter(context, width);
							contentHolder.horizontalList.setHorizontalAdapter(adapter);
							adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
						}
						((SegmentAdapter) contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(msgContent);
						// WebLinkItemClickListener, bound to this holder, handles taps on items in
						// the media strip.
						contentHolder.horizontalList.setOnItemClickListener(new WebLinkItemClickListener(this));
					} else {
						contentHolder.horizontalList.setVisibility(View.GONE);
					}

					if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() == 1) {// has only one image url
						contentHolder.imageTable.setVisibility(View.VISIBLE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);

						ImageGridHelper.fillImageTable(context, contentHolder.imageTable, msgContent.content.imageURLs, 9);
					} else if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() > 1) {// has more than one image url
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);
						// determine the image size
						float width = getContentWidth();
						float imageWidth = (width - 5 - 5) / 3;
						if (imageWidth > 100) {
							imageWidth = 100;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));
						params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
						contentHolder.secondHorizontalList.setLayoutParams(params);

						if (contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
							HorizontalImageAdapter adapter = new HorizontalImageAdapter(context, width);
							contentHolder.secondHorizontalList.setHorizontalAdapter(adapter);
						}
						((HorizontalImageAdapter) contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(msgContent.content.imageURLs);
						// ImageItemClickListener is built with the same segment whose images fill
						// the gallery.
						contentHolder.secondHorizontalList.setOnItemClickListener(new ImageItemClickListener(this, msgContent));
					} else {
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);
					}

					// The segment is stored for the rl_emsg_item_comment case in onClick, which
					// reads it from itemView.
					itemView.setTag(R.id.rl_emsg_item_comment, msgContent);
					itemView.setOnClickListener(this);
				} else {
					itemView.setOnClickListener(null);
				}

				// The reply button listens for every type 9 bind, and onClick then needs the
				// message tag on commentView before it does anything.
				replyButton.setOnClickListener(this);
				break;
			}
		}

		@Override
		protected void reset() {
			super.reset();

			commentView.setText(null);
			commentView.setTag(R.id.tv_comment, null);
			commentView.setOnClickListener(null);
			replyButton.setOnClickListener(null);

			contentHolder.captionView.setText(null);
			contentHolder.imageTable.removeAllViews();

			itemView.setTag(R.id.rl_emsg_item_comment, null);
			itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			EntityMsg eMsg;
			CommentEMsgContent content;
			CommentProfile comment;
			switch (v.getId()) {
			// paste item
			case R.id.rl_emsg_item_comment:
				// Reports the segment tagged on the row with the holder's stored position.
				if (segmentClickListener != null) {
					SegmentProfile msgContent = (SegmentProfile) itemView.getTag(R.id.rl_emsg_item_comment);
					segmentClickListener.onSegmentClick(v, position, msgContent);
				}
				break;
			// comment
			case R.id.tv_comment:
			case R.id.btn_reply:
				// No listener or no tagged message means the tap is ignored.
				if (replyListener != null && commentView.getTag(R.id.tv_comment) != null) {
					eMsg = (EntityMsg) commentView.getTag(R.id.tv_comment);
					content = (CommentEMsgContent) eMsg.content;
					comment = new CommentProfile();
					comment.creator = eMsg.sender;
					// The cid comes from the comment content itself here, where the reply-comment
					// row uses rcid.
					comment.cid = content.cid;
					replyListener.onReply(v, position, content.segment, comment);
				}
				break;
			case R.id.rl_link:
				if (linkClickListener != null) {
					WebLinkDigest link = (WebLinkDigest) contentHolder.linkView.getTag(R.id.rl_link);
					linkClickListener.onLinkClick(contentHolder.linkView, position, link);
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class LikeHolder.
	 */
	class LikeHolder extends EntityMsgHolder {

		/** The likers view. */
		protected TextView likersView;
		/**
		 * Holds the caption, image table and horizontal lists for the liked segment.
		 */
		protected ImageGridHelper contentHolder;

		/**
		 * Instantiates a new like holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public LikeHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_like_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			likersView = (TextView) itemView.findViewById(R.id.tv_likers);

			contentHolder = new ImageGridHelper();
			contentHolder.captionView = (TextView) itemView.findViewById(R.id.tv_content);
			contentHolder.imageTable = (TableLayout) itemView.findViewById(R.id.tl_images);
			// image gallery layout
			contentHolder.secondHorizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.hlv_image);

			// horizontal list view for link, audio, and reference entities
			contentHolder.horizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.horizontal_list_view);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 8, mapped to view type 5.
			if (EntityMsgTypes.getViewType(eMsg.type) == 5) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);
			SegmentProfile msgContent = null;
			LikeEMsgContent likeMsgContent = null;
			ArrayList<UserSimpleProfile> likers = null;
			switch (eMsg.type) {
			case 8:
				likeMsgContent = (LikeEMsgContent) eMsg.content;
				msgContent = likeMsgContent != null ? likeMsgContent.segment : null;
				likers = likeMsgContent != null ? likeMsgContent.likers : null;
				// Content, likers and segment must all be present. An empty likers list still
				// renders, with empty likers text.
				if (likeMsgContent != null && likers != null && msgContent != null) {
					SpannableStringBuilder content = new SpannableStringBuilder();
					// For likers Ann and Bo, the first pass appends Ann and spans 0 to 3; the
					// second appends the separator, moves start to 5, appends Bo and spans 5 to 7.
					int start = 0;
					for (UserSimpleProfile user : likers) {
						// The separator is written before every name but the first, and start
						// moves past it so the comma is not part of the clickable range.
						if (content.length() > 0) {
							content.append(", ");
							start = content.length();
						}

						content.append(user.name);
						int end = content.length();
						// Each liker gets a separate UserProfileSpan over exactly the characters
						// of their name.
						content.setSpan(new UserProfileSpan(this, user), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					// The movement method is set after the text, which is enough for the spans to
					// receive taps.
					likersView.setText(content);
					likersView.setMovementMethod(LinkMovementMethod.getInstance());

					if (TextUtils.isEmpty(msgContent.content.text)) {
						contentHolder.captionView.setVisibility(View.GONE);
					} else {
						contentHolder.captionView.setVisibility(View.VISIBLE);
						contentHolder.captionView.setText(msgContent.content.text);
					}

					if ((msgContent.relatedEntity != null && msgContent.relatedEntity.eid > 0L)
							|| msgContent.content.audio != null //有音频
							|| msgContent.content.webLinkDigest != null //有链接
							|| msgContent.referenceEntities != null && msgContent.referenceEntities.size() > 0 //引用实体大于0个
					) {
						contentHolder.horizontalList.setVisibility(View.VISIBLE);

						if (contentHolder.horizontalList.getHorizontalAdapter() == null) {//adapter 为空
							float width = getContentWidth();
							SegmentAdapter adapter = new SegmentAdapter(context, width);
							contentHolder.horizontalList.setHorizontalAdapter(adapter);
							adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
						}
						((SegmentAdapter) contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(msgContent);
						// UserItemClickListener, bound to this holder, handles taps on the media
						// strip of the liked segment.
						contentHolder.horizontalList.setOnItemClickListener(new UserItemClickListener(this));
					} else {
						contentHolder.horizontalList.setVisibility(View.GONE);
					}

					if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() == 1) {// has only one image url
						contentHolder.imageTable.setVisibility(View.VISIBLE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);

						ImageGridHelper.fillImageTable(context, contentHolder.imageTable, msgContent.content.imageURLs, 9);
					} else if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() > 1) {// has more than one image url
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);
						// determine the image size
						float width = getContentWidth();
						float imageWidth = (width - 5 - 5) / 3;
						if (imageWidth > 100) {
							imageWidth = 100;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));
						params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
						contentHolder.secondHorizontalList.setLayoutParams(params);

						if (contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
							HorizontalImageAdapter adapter = new HorizontalImageAdapter(context, width);
							contentHolder.secondHorizontalList.setHorizontalAdapter(adapter);
						}
						((HorizontalImageAdapter) contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(msgContent.content.imageURLs);
						contentHolder.secondHorizontalList.setOnItemClickListener(new UserImageItemClickListener(this, msgContent));
					} else {
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);
					}

					// The segment is stored for the row-click case in onClick.
					itemView.setTag(R.id.rl_emsg_item_like, msgContent);
					itemView.setOnClickListener(this);
				} else {
					itemView.setOnClickListener(null);
				}
				break;
			}
		}

		@Override
		protected void reset() {
			super.reset();

			likersView.setText(null);
			contentHolder.captionView.setText(null);
			contentHolder.imageTable.removeAllViews();

			itemView.setTag(R.id.rl_emsg_item_like, null);
			itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// paste item
			case R.id.rl_emsg_item_like:
				if (segmentClickListener != null) {
					SegmentProfile msgContent = (SegmentProfile) itemView.getTag(R.id.rl_emsg_item_like);
					segmentClickListener.onSegmentClick(v, position, msgContent);
				}
				break;
			case R.id.rl_link:
				if (linkClickListener != null) {
					WebLinkDigest link = (WebLinkDigest) contentHolder.linkView.getTag(R.id.rl_link);
					linkClickListener.onLinkClick(contentHolder.linkView, position, link);
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class SegmentHolder.
	 */
	class SegmentHolder extends EntityMsgHolder {

		protected ImageGridHelper contentHolder;

		/**
		 * Instantiates a new segment holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public SegmentHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_seg_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);

			contentHolder = new ImageGridHelper();

			// The helper's timeView is bound to R.id.tv_uname and shows the segment creator's
			// name.
			contentHolder.timeView = (TextView) itemView.findViewById(R.id.tv_uname);
			contentHolder.captionView = (TextView) itemView.findViewById(R.id.tv_content);
			contentHolder.imageTable = (TableLayout) itemView.findViewById(R.id.tl_images);
			// image gallery layout
			contentHolder.secondHorizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.hlv_image);

			// horizontal list view for link, audio, and reference entities
			contentHolder.horizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.horizontal_list_view);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True for raw types 7 and 22, both mapped to view type 4.
			if (EntityMsgTypes.getViewType(eMsg.type) == 4) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			SegmentProfile msgContent = null;
			switch (eMsg.type) {
			case 22:
			case 7:
			{
				// Here the message content is the SegmentProfile itself, not a wrapper holding a
				// segment as in the like and comment rows.
				msgContent = (SegmentProfile) eMsg.content;
				if (msgContent != null) {
					// msgContent.creator is read without a check, so a segment here needs a
					// creator.
					contentHolder.timeView.setText(msgContent.creator.name);
					// The creator profile is stored on the name view's tag for the tv_uname case
					// in onClick.
					contentHolder.timeView.setTag(R.id.tv_uname, msgContent.creator);
					contentHolder.timeView.setOnClickListener(this);
					if (TextUtils.isEmpty(msgContent.content.text)) {
						contentHolder.captionView.setVisibility(View.GONE);
					} else {
						contentHolder.captionView.setVisibility(View.VISIBLE);
						contentHolder.captionView.setText(msgContent.content.text);
					}

					if ((msgContent.relatedEntity != null && msgContent.relatedEntity.eid > 0L)
							|| msgContent.content.audio != null //有音频
							|| msgContent.content.webLinkDigest != null //有链接
							|| msgContent.referenceEntities != null && msgContent.referenceEntities.size() > 0 //引用实体大于0个
					) {
						contentHolder.horizontalList.setVisibility(View.VISIBLE);

						if (contentHolder.horizontalList.getHorizontalAdapter() == null) {//adapter 为空
							float width = getContentWidth();
							SegmentAdapter adapter = new SegmentAdapter(context, width);
							contentHolder.horizontalList.setHorizontalAdapter(adapter);
							adapter.setItemBackgroundRes(R.drawable.bg_gray_ref_meida);
						}
						((SegmentAdapter) contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(msgContent);
						// SegmentItemClickListener, bound to this holder, handles taps on the
						// media strip.
						contentHolder.horizontalList.setOnItemClickListener(new SegmentItemClickListener(this));
					} else {
						contentHolder.horizontalList.setVisibility(View.GONE);
					}

					if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() == 1) {// has only one image url
						contentHolder.imageTable.setVisibility(View.VISIBLE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);

						ImageGridHelper.fillImageTable(context, contentHolder.imageTable, msgContent.content.imageURLs, 9);
					} else if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() > 1) {// has more than one image url
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);
						// determine the image size
						float width = getContentWidth();
						float imageWidth = (width - 5 - 5) / 3;
						if (imageWidth > 100) {
							imageWidth = 100;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));
						params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
						contentHolder.secondHorizontalList.setLayoutParams(params);

						if (contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
							HorizontalImageAdapter adapter = new HorizontalImageAdapter(context, width);
							contentHolder.secondHorizontalList.setHorizontalAdapter(adapter);
						}
						((HorizontalImageAdapter) contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(msgContent.content.imageURLs);
						// SegmentImageClickListener is built with the same segment whose images
						// fill the gallery.
						contentHolder.secondHorizontalList.setOnItemClickListener(new SegmentImageClickListener(this, msgContent));
					} else {
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);
					}

					// The segment is stored for the rl_emsg_item_seg case in onClick.
					itemView.setTag(R.id.rl_emsg_item_seg, msgContent);
					itemView.setOnClickListener(this);
				} else {
					// With no content both the name click and the row click are removed, so
					// neither can report a stale tag.
					contentHolder.timeView.setOnClickListener(null);
					itemView.setOnClickListener(null);
				}
				break;
			}
			}
		}

		@Override
		protected void reset() {
			super.reset();

			contentHolder.timeView.setText(null);
			contentHolder.timeView.setTag(R.id.tv_uname, null);
			contentHolder.timeView.setOnClickListener(null);

			contentHolder.captionView.setText(null);
			contentHolder.imageTable.removeAllViews();

			itemView.setTag(R.id.rl_emsg_item_seg, null);
			itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_uname:
				// Reports the creator profile tagged on the name view, with the holder's stored
				// position.
				if (userClickListener != null) {
					UserSimpleProfile uProfile = (UserSimpleProfile) contentHolder.timeView.getTag(R.id.tv_uname);
					userClickListener.onUserClick(v, position, uProfile);
				}
				break;
			// paste item
			case R.id.rl_emsg_item_seg:
				if (segmentClickListener != null) {
					SegmentProfile msgContent = (SegmentProfile) itemView.getTag(R.id.rl_emsg_item_seg);
					segmentClickListener.onSegmentClick(v, position, msgContent);
				}
				break;
			case R.id.rl_link:
				if (linkClickListener != null) {
					WebLinkDigest link = (WebLinkDigest) contentHolder.linkView.getTag(R.id.rl_link);
					linkClickListener.onLinkClick(contentHolder.linkView, position, link);
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class HiddenFoundHolder.
	 */
	class HiddenFoundHolder extends EntityMsgHolder {

		/** The message view. */
		protected TextView messageView;
		ImageGridHelper contentHolder;

		/**
		 * Instantiates a new hidden found holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public HiddenFoundHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_hidden_found_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			// Shows the text that names the sender above the found segment.
			messageView = (TextView) itemView.findViewById(R.id.tv_msg);
			contentHolder = new ImageGridHelper();
			contentHolder.captionView = (TextView) itemView.findViewById(R.id.tv_content);
			contentHolder.imageTable = (TableLayout) itemView.findViewById(R.id.tl_images);
			// image gallery layout
			contentHolder.secondHorizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.hlv_image);

			// horizontal list view for link, audio, and reference entities
			contentHolder.horizontalList = (AutoHorizontalListView) itemView.findViewById(R.id.horizontal_list_view);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 6, mapped to view type 3.
			if (EntityMsgTypes.getViewType(eMsg.type) == 3) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			SegmentProfile msgContent = null;
			SpannableStringBuilder content = new SpannableStringBuilder();
			switch (eMsg.type) {
			case 6:
				msgContent = (SegmentProfile) eMsg.content;
				if (msgContent != null) {
					// Only the sender name is formatted in, and the span covers it from index 0.
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_hidden_found), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
					if (eMsg.sender != null && eMsg.sender.name != null) {
						content.setSpan(new FourthSenderClickSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						messageView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					messageView.setText(content);

					if (TextUtils.isEmpty(msgContent.content.text)) {
						contentHolder.captionView.setVisibility(View.GONE);
					} else {
						contentHolder.captionView.setVisibility(View.VISIBLE);
						contentHolder.captionView.setText(msgContent.content.text);
					}

					if ((msgContent.relatedEntity != null && msgContent.relatedEntity.eid > 0L)
							|| msgContent.content.audio != null //有音频
							|| msgContent.content.webLinkDigest != null //有链接
							|| msgContent.referenceEntities != null && msgContent.referenceEntities.size() > 0 //引用实体大于0个
					) {
						contentHolder.horizontalList.setVisibility(View.VISIBLE);

						if (contentHolder.horizontalList.getHorizontalAdapter() == null) {//adapter 为空
							float width = getContentWidth();
							SegmentAdapter adapter = new SegmentAdapter(context, width);
							contentHolder.horizontalList.setHorizontalAdapter(adapter);
							// This row gives the media items a dark rounded background, where the
							// other rows use the gray one.
							adapter.setItemBackgroundRes(R.drawable.bg_dark_gray_corner);
						}
						((SegmentAdapter) contentHolder.horizontalList.getHorizontalAdapter()).setSegmentProfile(msgContent);
						contentHolder.horizontalList.setOnItemClickListener(new ProfileItemClickListener(this));
					} else {
						contentHolder.horizontalList.setVisibility(View.GONE);
					}

					if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() == 1) {// has only one image url
						contentHolder.imageTable.setVisibility(View.VISIBLE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);

						ImageGridHelper.fillImageTable(context, contentHolder.imageTable, msgContent.content.imageURLs, 9);
					} else if (msgContent.content.imageURLs != null && msgContent.content.imageURLs.size() > 1) {// has more than one image url
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.VISIBLE);
						// determine the image size
						float width = getContentWidth();
						float imageWidth = (width - 5 - 5) / 3;
						if (imageWidth > 100) {
							imageWidth = 100;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, imageWidth));
						params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.layout_margin_tiny), 0, 0);
						contentHolder.secondHorizontalList.setLayoutParams(params);

						if (contentHolder.secondHorizontalList.getHorizontalAdapter() == null) {
							HorizontalImageAdapter adapter = new HorizontalImageAdapter(context, width);
							contentHolder.secondHorizontalList.setHorizontalAdapter(adapter);
						}
						((HorizontalImageAdapter) contentHolder.secondHorizontalList.getHorizontalAdapter()).replaceItems(msgContent.content.imageURLs);
						// ProfileImageItemClickListener is built with the same segment whose
						// images are shown.
						contentHolder.secondHorizontalList.setOnItemClickListener(new ProfileImageItemClickListener(this, msgContent));
					} else {
						contentHolder.imageTable.setVisibility(View.GONE);
						contentHolder.secondHorizontalList.setVisibility(View.GONE);
					}

					// The segment is stored for the rl_emsg_item_hidden_found case in onClick.
					itemView.setTag(R.id.rl_emsg_item_hidden_found, msgContent);
					itemView.setOnClickListener(this);
				} else {
					itemView.setOnClickListener(null);
				}
				break;
			}
		}

		@Override
		protected void reset() {
			super.reset();

			messageView.setText(null);

			contentHolder.captionView.setText(null);
			contentHolder.imageTable.removeAllViews();

			itemView.setTag(R.id.rl_emsg_item_hidden_found, null);
			itemView.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// paste item
			case R.id.rl_emsg_item_hidden_found:
				if (segmentClickListener != null) {
					SegmentProfile msgContent = (SegmentProfile) itemView.getTag(R.id.rl_emsg_item_hidden_found);
					segmentClickListener.onSegmentClick(v, position, msgContent);
				}
				break;
			case R.id.rl_link:
				if (linkClickListener != null) {
					WebLinkDigest link = (WebLinkDigest) contentHolder.linkView.getTag(R.id.rl_link);
					linkClickListener.onLinkClick(contentHolder.linkView, position, link);
				}
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class HiddenHolder.
	 */
	class HiddenHolder extends EntityMsgHolder {

		/** The message view. */
		protected TextView messageView;
		/** The tips view. */
		protected TextView tipsView;
		/** The entity image view. */
		protected ImageView entityImageView;

		/**
		 * Instantiates a new hidden holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public HiddenHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_hidden_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			messageView = (TextView) itemView.findViewById(R.id.tv_msg);
			// The tips line carries a clickable part found inside a longer string.
			tipsView = (TextView) itemView.findViewById(R.id.tv_tips);
			entityImageView = (ImageView) itemView.findViewById(R.id.img_entity);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 5, mapped to view type 2.
			if (EntityMsgTypes.getViewType(eMsg.type) == 2) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);
			String msg, tips;
			switch (eMsg.type) {
			case 5:
				HiddenEMsgContent msgContent = (HiddenEMsgContent) eMsg.content;
				SpannableStringBuilder content = new SpannableStringBuilder();
				SpannableStringBuilder tipsBuilder = new SpannableStringBuilder();
				if (msgContent != null) {
					String discoverURL = msgContent.discoverURL;
					// The row is filled only when the content has a discoverURL; otherwise just
					// the digest and time show.
					if (discoverURL != null) {
						if (msgContent.msg != null) {
							content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_hidden_note), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "", msgContent.msg));
						} else {
							content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_hidden_note_no_msg), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
						}
						if (eMsg.sender != null && eMsg.sender.name != null) {
							content.setSpan(new MsgClickSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							messageView.setMovementMethod(LinkMovementMethod.getInstance());
						}
						messageView.setText(content);

						// The clickable label is searched for inside the tips string. For tips
						// "Tap here to view" and label "here", start is 4 and the span covers 4 to
						// 8.
						msg = EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_hidden_tips_click);
						tips = EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_hidden_tips);
						tipsBuilder.append(tips);
						// If the label does not occur in the tips text, indexOf returns -1 and the
						// tips are shown without a span.
						int start = tips.indexOf(msg);
						if (start >= 0) {
							tipsBuilder.setSpan(new MsgActionSpan(this, eMsg), start, start + msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tipsView.setMovementMethod(LinkMovementMethod.getInstance());
						}
						tipsView.setText(tipsBuilder);

						// Universal Image Loader loads the discover image into entityImageView
						// with fade options.
						ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(discoverURL), entityImageView, ImageOptions.getFadeOptions());
					}
				}
				break;
			}
		}

		@Override
		protected void reset() {
			super.reset();

			// The drawable is cleared so a recycled row does not show the previous picture while
			// the new one loads. This row has no onClick of its own, so the base handler receives
			// its clicks.
			messageView.setText(null);
			tipsView.setText(null);
			entityImageView.setImageDrawable(null);
		}
	}

	/**
	 * The Class CreateNoteHolder.
	 */
	class CreateNoteHolder extends EntityMsgHolder {

		/** The message view. */
		protected TextView messageView;
		/** The close status button. */
		protected Button closeStatusButton;

		/**
		 * Instantiates a new create note holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public CreateNoteHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_entity_create_note_layout, null);

			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			messageView = (TextView) itemView.findViewById(R.id.tv_msg);
			closeStatusButton = (Button) itemView.findViewById(R.id.btn_close_status);
			// The button's tag is the holder itself and is set once, at construction.
			closeStatusButton.setTag(this);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// Delegates to the base check, which accepts any message; getView only creates this
			// holder for view type 10, which is raw type 4.
			if (super.canRender(eMsg)) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);
			CreateEMsgContent msgContent = (CreateEMsgContent) eMsg.content;
			// Defaults to 1 when the content is missing, so the button then shows the status 1
			// label and background.
			int closeStatus = 1;
			if (msgContent != null) {
				closeStatus = msgContent.closeStatus;
			}
			// The sender and the entity are read without null checks, so both must be present with
			// names.
			String entityMsg = String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_ent_note), eMsg.sender.name, eMsg.entity.name);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(entityMsg);

			// EntityActionSpan covers the first occurrence of the sender name, and both spans
			// receive the position passed to bind.
			int index1 = entityMsg.indexOf(eMsg.sender.name);
			ssb.setSpan(new EntityActionSpan(this, position, eMsg), index1, index1 + eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// EntityProfileActionSpan covers the first occurrence of the entity name.
			int index2 = entityMsg.indexOf(eMsg.entity.name);
			ssb.setSpan(new EntityProfileActionSpan(this, position, eMsg), index2, index2 + eMsg.entity.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			messageView.setText(ssb);

			// The button listens on every bind; reset does not remove this listener.
			closeStatusButton.setOnClickListener(this);
			// Status 1 and 2 each set a label and a background; any other value changes neither.
			switch (closeStatus) {
			case 1:
				closeStatusButton.setText("关注");
				closeStatusButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_small_selector);
				break;
			case 2:
				closeStatusButton.setText("已关注");
				closeStatusButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				break;
			}
		}

		@Override
		protected void reset() {
			super.reset();

			messageView.setText(null);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Reports only the holder's stored position; the listener has to look up the message
			// itself.
			case R.id.btn_close_status:
				closeStatusListener.onCloseStatusClick(v, position);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class InviteOwnerHolder.
	 */
	class InviteOwnerHolder extends EntityMsgHolder {

		/** The content view. */
		protected TextView contentView;
		/** The accept button. */
		protected Button acceptButton;
		/** The refuse button. */
		protected Button refuseButton;
		/** The confirm view. */
		protected TextView confirmView;

		/**
		 * Instantiates a new invite owner holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public InviteOwnerHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_invite_owner_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			contentView = (TextView) itemView.findViewById(R.id.tv_emsg_content);
			acceptButton = (Button) itemView.findViewById(R.id.btn_accept);
			refuseButton = (Button) itemView.findViewById(R.id.btn_refuse);
			confirmView = (TextView) itemView.findViewById(R.id.tv_confirm_msg);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for raw type 1, mapped to view type 1.
			if (EntityMsgTypes.getViewType(eMsg.type) == 1) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			SpannableStringBuilder content = new SpannableStringBuilder();

			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_req), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
			// SenderSpan marks the sender name from index 0, and an empty name gets no span.
			if (eMsg.sender != null && eMsg.sender.name != null && eMsg.sender.name.length() > 0) {
				content.setSpan(new SenderSpan(this, eMsg), 0, eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setText(content);

			// As in the apply rows, the stored isConfirmed flag decides whether the buttons or the
			// confirmation text show.
			if (eMsg.isConfirmed) {
				acceptButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);

				confirmView.setText(eMsg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
			} else {
				acceptButton.setTag(eMsg);
				acceptButton.setOnClickListener(this);
				acceptButton.setVisibility(View.VISIBLE);

				refuseButton.setTag(eMsg);
				refuseButton.setOnClickListener(this);
				refuseButton.setVisibility(View.VISIBLE);

				confirmView.setText(null);
				confirmView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void reset() {
			super.reset();

			contentView.setText(null);

			acceptButton.setVisibility(View.VISIBLE);
			acceptButton.setTag(null);
			acceptButton.setOnClickListener(null);

			refuseButton.setVisibility(View.VISIBLE);
			refuseButton.setTag(null);
			refuseButton.setOnClickListener(null);

			confirmView.setText(null);
			confirmView.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			EntityMsg msg;
			EntitySimpleProfile e;
			switch (v.getId()) {
			case R.id.btn_accept:
				msg = (EntityMsg) v.getTag();
				e = msg.entity;
				if (inviteAcceptListener != null) {
					inviteAcceptListener.onInviteAccept(v, position, e);
				}
				// Marked confirmed with the accept text even if no listener is set.
				msg.isConfirmed = true;
				msg.confirmMsg = EntityMsgAdapter.this.context.getString(R.string.emsg_click_accept_msg);

				acceptButton.setVisibility(View.GONE);

				refuseButton.setVisibility(View.GONE);

				confirmView.setText(msg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_refuse:
				// No reason dialog here: the refuse listener is called at once with the entity,
				// and the row is marked confirmed with the refuse text.
				msg = (EntityMsg) v.getTag();
				e = msg.entity;
				if (inviteRefuseListener != null) {
					inviteRefuseListener.onInviteRefuse(v, position, e);
				}
				msg.isConfirmed = true;
				msg.confirmMsg = EntityMsgAdapter.this.context.getString(R.string.emsg_click_refuse_msg);

				acceptButton.setVisibility(View.GONE);

				refuseButton.setVisibility(View.GONE);

				confirmView.setText(msg.confirmMsg);
				confirmView.setVisibility(View.VISIBLE);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
	}

	/**
	 * The Class MsgHolder.
	 */
	class MsgHolder extends EntityMsgHolder {

		/** The content view. */
		protected TextView contentView;

		/**
		 * Instantiates a new msg holder.
		 * 
		 * @param inflater
		 *            the inflater
		 */
		public MsgHolder(LayoutInflater inflater) {
			itemView = inflater.inflate(R.layout.listview_emsg_item_msg_layout, null);

			digestView = (TextView) itemView.findViewById(R.id.tv_emsg_digest);
			timeView = (TextView) itemView.findViewById(R.id.tv_time);
			contentView = (TextView) itemView.findViewById(R.id.tv_emsg_content);
		}

		@Override
		public boolean canRender(EntityMsg eMsg) {
			// True only for messages whose raw type maps to 0, which covers every type without its
			// own holder.
			if (EntityMsgTypes.getViewType(eMsg.type) == 0) {
				return true;
			}

			return false;
		}

		@Override
		public void bind(int position, EntityMsg eMsg) {
			if (!canRender(eMsg)) {
				Logger.error("EntityMsg could not render. eMsg.type: " + eMsg.type);
				return;
			}

			super.bind(position, eMsg);

			// sender, target and other collect the profiles each case wants linked, and render
			// stays true unless the type falls to the default case.
			UserSimpleProfile sender = null;
			EntitySimpleProfile target = null;
			UserSimpleProfile other = null;
			boolean render = true;
			SpannableStringBuilder content = new SpannableStringBuilder();
			switch (eMsg.type) {
			// Each case formats from the adapter's context. A missing sender name becomes an empty
			// string, so the text never shows the word null.
			case 2:
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_agree), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
				break;
			case 3:
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_leave), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
				break;
			case 4:
				break;
			case 14:
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_apply_agree), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
				break;
			// Type 15 uses the message text when the content has one and falls back to the shorter
			// format otherwise.
			case 15: {
				RefuseOwnerAppEMsgContent msgContent = (RefuseOwnerAppEMsgContent) eMsg.content;
				if (msgContent != null && msgContent.msgContent != null) {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_apply_refuse), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "", msgContent.msgContent));
				} else {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_own_apply_refuse_no_content), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
				}
				break;
			}
			case 16: {
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_ent_recommend), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : ""));
				break;
			}
			// Types 18 and 19 take targetEntity from their content, so the entity name can be
			// linked below.
			case 18: {
				AgreeMergingAppEMsgContent msgContent = (AgreeMergingAppEMsgContent) eMsg.content;
				if (msgContent != null) {
					target = msgContent.targetEntity;
				}
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_merge_apply_agree), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "", target != null && target.name != null ? target.name : ""));
				break;
			}
			case 19: {
				RefuseMergingAppEMsgContent msgContent = (RefuseMergingAppEMsgContent) eMsg.content;
				if (msgContent != null) {
					target = msgContent.targetEntity;
				}
				if (msgContent != null && msgContent.msgContent != null) {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_merge_apply_refuse), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "", target != null && target.name != null ? target.name : "", msgContent.msgContent));
				} else {
					content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_merge_apply_refuse_no_content), eMsg.sender != null && eMsg.sender.name != null ? eMsg.sender.name : "", target != null && target.name != null ? target.name : ""));
				}
				break;
			}
			case 20: {
				AgreeOwnNotiOwnersEMsgContent msgContent = (AgreeOwnNotiOwnersEMsgContent) eMsg.content;
				if (msgContent != null) {
					sender = msgContent.inviter;
				}
				if (msgContent != null) {
					other = msgContent.receiver;
				}
				// For type 20, inviter and receiver both present give the invite-success text
				// naming both; only a receiver gives the become-owner text; neither leaves the
				// text empty.
				if (sender == null || other == null) {
					if (other != null) {
						content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_become_owner), other.name));
						break;
					}
					break;
				}
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_invite_owner_succeed), sender.name, other.name));
				break;
			}
			case 21: {
				AgreeOwnAppNotiOwnersEMsgContent msgContent = (AgreeOwnAppNotiOwnersEMsgContent) eMsg.content;
				if (msgContent != null) {
					sender = msgContent.receiver;
				}
				if (msgContent != null) {
					other = msgContent.applicant;
				}
				// Type 21 needs both the receiver and the applicant; if either is missing the text
				// stays empty.
				if (sender == null || other == null) {
					break;
				}
				content.append(String.format(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_owner_apply_succeed), sender.name, other.name));
				break;
			}
			default:
				// Unknown types get the generic label with no spans and no movement method.
				render = false;
				content.append(EntityMsgAdapter.this.context.getString(R.string.label_emsg_content_unkown));
				break;
			}

			if (render) {
				// The sender span goes on the first match of the sender name anywhere in the text,
				// not at a fixed index.
				if (eMsg.sender != null && eMsg.sender.name != null && eMsg.sender.name.length() > 0) {
					int start = content.toString().indexOf(eMsg.sender.name);
					if (start >= 0) {
						content.setSpan(new MessageSenderSpan(this, eMsg), start, start + eMsg.sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// The target entity name gets an EntitySpan on its first match; no match means no
				// span.
				if (target != null && target.name != null && target.name.length() > 0) {
					int start = content.toString().indexOf(target.name);
					if (start >= 0) {
						content.setSpan(new EntitySpan(this, target), start, start + target.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// The type 20 and 21 profiles get spans only when both are present, each on the
				// first match of its name.
				if (sender != null && other != null) {
					int index1 = content.toString().indexOf(sender.name);
					if (index1 >= 0) {
						content.setSpan(new UserClickSpan(this, sender), index1, index1 + sender.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					int index2 = content.toString().indexOf(other.name);
					if (index2 >= 0) {
						content.setSpan(new UserMentionSpan(this, other), index2, index2 + other.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// The movement method is set only for rendered types, so the unknown-type label
				// does not react to taps.
				contentView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			contentView.setText(content);
		}

		@Override
		protected void reset() {
			super.reset();

			contentView.setText(null);
		}
	}

	/**
	 * The Class EntityMsgHolder.
	 */
	abstract class EntityMsgHolder implements View.OnClickListener {

		/** The adapter that owns this row; the extracted click listeners and spans reach it here. */
		final EntityMsgAdapter adapter = EntityMsgAdapter.this;

		/** The item view. */
		protected View itemView;
		/** The digest view. */
		protected TextView digestView;
		/** The time view. */
		protected TextView timeView;
		/** The position. */
		protected int position;

		/**
		 * Gets the item view.
		 * 
		 * @return the item view
		 */
		public View getItemView() {
			return itemView;
		}

		/**
		 * Can render.
		 * 
		 * @param eMsg
		 *            the entity message
		 * @return true, if successful
		 */
		public boolean canRender(EntityMsg eMsg) {
			// Accepts every message. Subclasses other than CreateNoteHolder narrow it to a single
			// view type.
			return true;
		}

		/**
		 * Bind.
		 * 
		 * @param position
		 *            the position of the entity message list.
		 * @param eMsg
		 *            the entity message
		 */
		public void bind(int position, EntityMsg eMsg) {
			// reset runs first, and subclass overrides chain back here through super.reset(), so
			// all old values are cleared before new ones are written.
			reset();

			digestView.setText(eMsg.digest);
			timeView.setText(eMsg.createTime);
			// The stored position is the one every click handler reports, and it remains until the
			// next bind or reset.
			this.position = position;
		}

		/**
		 * Reset.
		 */
		protected void reset() {
			digestView.setText(null);
			timeView.setText(null);
			// -1 marks a holder that has been reset but not yet bound.
			this.position = -1;
		}

		@Override
		public void onClick(View v) {
			if (entityClickListener != null) {
			}
		}

		/**
		 * Gets the content width in dp: the screen width minus the item paddings.
		 * 
		 * @return the content width
		 */
		protected float getContentWidth() {
			// Every value is converted from pixels to dp before subtracting, so the result is in
			// dp, as the image adapters and the thumbnail sizing expect.
			int padding_l4 = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
			int padding_l4_second = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l4));
			int padding_l3 = DeviceUtils.pxToDp(context, context.getResources().getDimensionPixelSize(R.dimen.padding_l3));
			int dp_screenWidth = DeviceUtils.pxToDp(context, DeviceUtils.getScreenWidth(context));
			// The result is the screen width minus padding_l4 four times and padding_l3 twice.
			// With a 360 dp screen, an 8 dp padding_l4 and a 12 dp padding_l3 that is 360 - 32 -
			// 24 = 304.
			float dp_contentWidth = dp_screenWidth - padding_l4 - padding_l4 - padding_l4_second - padding_l4_second - padding_l3 - padding_l3;
			return dp_contentWidth;
		}
	}

	/**
	 * The Class EntityMsgTypes.
	 */
	final static class EntityMsgTypes {

		/**
		 * Gets the view type count.
		 * 
		 * @return the view type count
		 */
		public static int getViewTypeCount() {
			// Covers view types 0 to 11 as returned by getViewType; adding a view type means
			// raising this value and adding a case to getView.
			return 12;
		}

		/**
		 * Maps an entity message type to its view type.
		 * 
		 * @param type
		 *            the Entity message type
		 * @return the view type
		 */
		public static int getViewType(int type) {
			// Maps raw message types to view types, which are a separate numbering. 1 goes to 1, 5
			// to 2, 6 to 3, 7 and 22 to 4, 8 to 5, 9 to 6, 10 to 7, 13 to 8, 17 to 9, 4 to 10 and the
			// guide notes 23 to 29 to 11.
			// Every other type, unknown ones included, goes to 0 (MsgHolder). Each result must
			// match its case in getView and its holder's canRender, and must stay below
			// getViewTypeCount().
			int result = 0;
			switch (type) {
			case 1:
				result = 1;
				break;
			case 5:
				result = 2;
				break;
			case 6:
				result = 3;
				break;
			case 4:
				result = 10;
				break;
			case 7:
			case 22:
				result = 4;
				break;
			case 8:
				result = 5;
				break;
			case 9:
				result = 6;
				break;
			case 10:
				result = 7;
				break;
			case 13:
				result = 8;
				break;
			case 17:
				result = 9;
				break;
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				result = 11;
				break;
			default:
				result = 0;
				break;
			}

			return result;
		}
	}

	/**
	 * Listener for the guide action button.
	 */
	public interface GuideActionListener {

		/**
		 * TaskHolder supplies the raw message type, not the view type, together with the guide
		 * content.
		 */
		public void onGuideAction(View v, int type, GuideEMsgContent content);
	}

	/**
	 * Listener for the close status button.
	 */
	public interface CloseStatusListener {

		/**
		 * The position is the holder's value from its last bind.
		 */
		public void onCloseStatusClick(View v, int position);
	}

	/**
	 * Listener for web link clicks.
	 */
	public interface LinkClickListener {

		/**
		 * The view passed is the helper's linkView, not the clicked row.
		 */
		public void onLinkClick(View v, int position, WebLinkDigest wlDigest);
	}

	/**
	 * Listener for replying to a comment.
	 */
	public interface ReplyListener {

		/**
		 * Called for comment and reply-comment rows with the segment and a CommentProfile built
		 * from the message's sender and comment id.
		 */
		public void onReply(View v, int position, SegmentProfile segment, CommentProfile comment);
	}

	/**
	 * Listener for refusing a merge application.
	 */
	public interface MergeApplyRefuseListener {

		public void onMergeApplyRefuse(View v, int position, EntitySimpleProfile tE, UserSimpleProfile tU, EntitySimpleProfile sE, String msgContent);
	}

	/**
	 * Listener for accepting a merge application.
	 */
	public interface MergeApplyAcceptListener {

		/**
		 * ApplyMergingHolder passes the message entity, the sender and the content's applyEntity
		 * as the three profiles.
		 */
		public void onMergeApplyAccept(View v, int position, EntitySimpleProfile tE, UserSimpleProfile tU, EntitySimpleProfile sE);
	}

	/**
	 * Listener for refusing an owner application.
	 */
	public interface OwnerApplyRefuseListener {

		public void onOwnerApplyRefuse(View v, int position, UserSimpleProfile tU, EntitySimpleProfile sE, String msgContent);
	}

	/**
	 * Listener for accepting an owner application.
	 */
	public interface OwnerApplyAcceptListener {

		/**
		 * ApplyOwnerHolder passes the sender and then the message entity.
		 */
		public void onOwnerApplyAccept(View v, int position, UserSimpleProfile tU, EntitySimpleProfile sE);
	}

	/**
	 * Listener for refusing an owner invitation.
	 */
	public interface InviteRefuseListener {

		/**
		 * Receives the entity of the invitation message, before the row is marked confirmed.
		 */
		public void onInviteRefuse(View v, int position, EntitySimpleProfile entity);
	}

	/**
	 * Listener for accepting an owner invitation.
	 */
	public interface InviteAcceptListener {

		/**
		 * Receives the entity of the invitation message, before the row is marked confirmed with
		 * the accept text.
		 */
		public void onInviteAccept(View v, int position, EntitySimpleProfile entity);
	}

	/**
	 * Listener for entity message clicks.
	 */
	public interface EntityMsgClickListener {

		public void onEntityMsgClick(View v, int position, EntityMsg msg);
	}

	/**
	 * Listener for entity name clicks.
	 */
	public interface EntityNameClickListener {

		public void onEntityNameClick(View v, int position, EntitySimpleProfile entity);
	}

	/**
	 * Listener for user clicks.
	 */
	public interface UserClickListener {

		/**
		 * SegmentHolder reports the segment creator here when the name view is tapped.
		 */
		public void onUserClick(View v, int position, UserSimpleProfile user);
	}

	/**
	 * Listener for segment clicks.
	 */
	public interface SegmentClickListener {

		/**
		 * Receives the SegmentProfile tagged on a tapped row, together with the holder's stored
		 * position.
		 */
		public void onSegmentClick(View v, int position, SegmentProfile segment);
	}

	/**
	 * Listener for entity clicks.
	 */
	public interface EntityClickListener {

		public void onEntityClick(View v, int position, EntitySimpleProfile entity);
	}
}
