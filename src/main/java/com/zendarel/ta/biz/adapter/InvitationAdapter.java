/*
 * Backs a list of invitation rows, one per UserSearchResult, each with an avatar thumbnail, a
 * name, a title line, a tips marker and an action button. getView binds a new or recycled row and
 * stores one holder on both the row and its button. The button is styled from the item's total
 * code. A click on the button is traced back through the holder's position and reported, with the
 * item at that position, to the OnInviteClickListener.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UserSearchResult;
import com.zendarel.ta.common.display.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends ListDataAdapter<UserSearchResult> implements View.OnClickListener{
    private List<UserSearchResult> items = new ArrayList<UserSearchResult>(0);
    private Context context;
    private OnInviteClickListener listener;

    public void setOnInviteClickListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

	public InvitationAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void replaceItems(List<UserSearchResult> items) {
		if (items != null)
            this.items = items;
        else if (this.items != null) {
            this.items.clear();
        }
	}

	@Override
	public void addAllItems(List<UserSearchResult> items) {
		// Null or empty input is ignored; otherwise the new items are appended after the current
		// ones in their given order.
		if (items != null && !items.isEmpty()) {
            if (this.items == null) {
                this.items = new ArrayList<UserSearchResult>();
            }
            this.items.addAll(items);
        }
	}

	@Override
	public void addItem(UserSearchResult item) {
		if (item != null) {
            if (this.items == null) {
                this.items = new ArrayList<UserSearchResult>();
            }
            this.items.add(item);
        }
	}

	@Override
	public List<UserSearchResult> getItems() {
		return this.items;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public UserSearchResult getItem(int position) {
		return this.items != null ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void clearItems() {
		if (this.items != null) {
            this.items.clear();
        }
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InvitationViewHolder holder;
        UserSearchResult info = items.get(position);

        if (convertView == null) {
            holder = new InvitationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_invitation_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
            holder.newFriendTipsView = (TextView) convertView.findViewById(R.id.btn_new_friend_tips);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
            holder.position = position;
            convertView.setTag(holder);
            // The button carries the same holder, so onClick can get from the clicked view to its
            // row.
            holder.inviteButton.setTag(holder);
        } else {
            holder = (InvitationViewHolder) convertView.getTag();
            // Position is rewritten on reuse because onClick reads it from the button's tag to
            // find which item this recycled row now shows.
            holder.position = position;
        }

        // Total picks the button state: 1 gives the accept label on a filled background, 2 the
        // invite label in the app colour, 3 the accepted label in gray with no background and no
        // click listener, and 4 the invited label in gray with no background but still clickable.
        // Each case sets the listener, colour and background, since a recycled button keeps what
        // its previous row set.
        switch (info.total) {
            case 1:
                holder.inviteButton.setText(context.getString(R.string.btn_accept_invitation_label));
                holder.inviteButton.setOnClickListener(this);
                holder.inviteButton.setTextColor(context.getResources().getColor(R.color.white_color));
                holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_small_selector);
                break;
            case 2:
                holder.inviteButton.setText(context.getString(R.string.btn_invite_label));
                holder.inviteButton.setOnClickListener(this);
                holder.inviteButton.setTextColor(context.getResources().getColor(R.color.app_default_color));
                holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_small_selector);
                break;
            case 3:
                holder.inviteButton.setText(context.getString(R.string.btn_invitation_accepted_label));
                holder.inviteButton.setOnClickListener(null);
                holder.inviteButton.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                holder.inviteButton.setBackgroundResource(0);
                break;
            case 4:
                holder.inviteButton.setText(context.getString(R.string.btn_invited_label));
                holder.inviteButton.setOnClickListener(this);
                holder.inviteButton.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                holder.inviteButton.setBackgroundResource(0);
                break;
        }

        // ImageType.THUMBNAILS turns the avatar URL into its thumbnail form before ImageLoader
        // loads it with the fade options.
        ImageLoader.getInstance().displayImage(ImageType.THUMBNAILS.withImageType(info.user.avatarURL), holder.avatarView, ImageOptions.getFadeOptions());
        holder.nameView.setText(info.user.name);
        holder.messageView.setText(info.title);

        // INVISIBLE keeps the marker's space, so rows line up whether or not hasMore is set.
        if (info.hasMore)
            holder.newFriendTipsView.setVisibility(View.VISIBLE);
        else
            holder.newFriendTipsView.setVisibility(View.INVISIBLE);

		return convertView;
	}

    @Override
    public void onClick(View v) {
        // Only the invite button is handled, and nothing is called while no listener is
        // registered.
        switch (v.getId()) {
            case R.id.btn_invite:
                InvitationViewHolder holder = (InvitationViewHolder)v.getTag();
                if(this.listener != null) {
                    this.listener.onInviteClick(v, holder.position, this.getItem(holder.position));
                }
                break;

        }
    }


    static final class InvitationViewHolder {
        TextView nameView;
        TextView messageView;
        ImageView avatarView;
        TextView newFriendTipsView;
        Button inviteButton;
        int position;
    }

    public interface OnInviteClickListener {
        void onInviteClick(View view, int position, UserSearchResult item);
    }
}
