/*
 * Backs a contact list view with a list of Contact items that callers fill through the list-data
 * methods, and draws each row as a name plus an invite button. getView reuses rows through a
 * ContactViewHolder. That holder is stored both as the row's tag and as the invite button's tag,
 * so onClick can find the row's current contact from the button alone and pass it to the
 * registered InviteClickListener. The section methods find positions by each contact's type field.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.user.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends ListDataAdapter implements View.OnClickListener, SectionIndexer {

	/**
	 * Starts as an empty list. After replaceItems this field holds the caller's own list object,
	 * so later adds and clears act on that same object.
	 */
	private List<Contact> contacts = new ArrayList<Contact>(0);
	private Context context;
	/**
	 * May stay null, in which case onClick ignores taps on the invite button.
	 */
	private InviteClickListener listener;
	
	public interface InviteClickListener {
		
		void onInvite(View v, Contact profile);
		
	}
	
	public ContactListAdapter(Context context) {
		this.context = context;
	}
	
	public void setListener(InviteClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void replaceItems(List items) {
		if(items != null) {
			this.contacts = items;
		} else if(this.contacts != null) {
			this.contacts.clear();
		}
	}

	@Override
	public void addAllItems(List items) {
		if(items != null && !items.isEmpty()) {
			if(contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			contacts.addAll(items);
		}
	}

	@Override
	public void addItem(Object item) {
		addContact((Contact) item);
	}

	public void addContact(Contact profile) {
		if(profile != null) {
			if(contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			contacts.add(profile);
		}
	}
	
	@Override
	public List<Contact> getItems() {
		return contacts;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when no list is held, so callers need no null check.
		return contacts != null ? contacts.size() : 0;
	}
	
	public Contact getContact(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a slot rather than a particular contact once the
		// list changes.
		return position;
	}

	@Override
	public void clearItems() {
		if(contacts != null) {
			contacts.clear();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		Contact contact = contacts.get(position);
		if (convertView == null) {
			holder = new ContactViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_contact_item_layout, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_uavatar);
			holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
			// Tagging the button with the holder lets onClick reach holder.contact. That field is
			// refreshed on every bind, so a recycled button reports the contact it currently
			// shows.
			holder.inviteButton.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		holder.nameView.setText(contacts.get(position).name);
		holder.contact = contact;
		// Contacts without a user get the outlined invite style. Contacts with a user are styled
		// by status: 4 shows the gray invited label and clears the click listener; any other status
		// gets the filled invite style.
		if(contact.user == null) {
			holder.inviteButton.setText(context.getString(R.string.btn_invite_user_label));
			holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_small_selector);
			holder.inviteButton.setTextColor(context.getResources().getColor(R.color.app_default_color));
			holder.inviteButton.setOnClickListener(this);
		} else {
			switch (contact.status) {
			case 2:
				holder.inviteButton.setText(context.getString(R.string.btn_invite_label));
				holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_small_selector);
				holder.inviteButton.setTextColor(context.getResources().getColor(R.color.white_color));
				holder.inviteButton.setOnClickListener(this);
				break;
			case 4:
				holder.inviteButton.setText(context.getString(R.string.btn_invited_label));
				holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_gray_fill_small_selector);
				holder.inviteButton.setTextColor(context.getResources().getColor(R.color.white_color));
				holder.inviteButton.setOnClickListener(null);
				break;
			default:
				holder.inviteButton.setText(context.getString(R.string.btn_invite_label));
				holder.inviteButton.setBackgroundResource(R.drawable.btn_bg_side_round_default_fill_small_selector);
				holder.inviteButton.setTextColor(context.getResources().getColor(R.color.white_color));
				holder.inviteButton.setOnClickListener(this);
			}
		} 
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		final int count = getCount();
		for (int i = 0; i < count; ++i) {
			if (contacts.get(i).type == -1) {
				return i;
			}
		}

		return -1;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// The contact's type value is used directly as its section number.
		return contacts.get(position).type;
	}

	@Override
	public void onClick(View v) {
		// Handles clicks only from the view with id btn_invite, whose tag must be the
		// ContactViewHolder set in getView.
		switch (v.getId()) {
		case R.id.btn_invite:
			ContactViewHolder holder = (ContactViewHolder) v.getTag();
	        if(listener != null) {
	        	listener.onInvite(v, holder.contact);
	        }
	        break;
		}
		
	}

    /**
     * Caches a row's child views together with the contact the row is currently bound to.
     */
    static final class ContactViewHolder {
    	
    	TextView nameView;
    	ImageView avatarView;
    	Button inviteButton;
    	
    	Contact contact;
    	
    }
	
}
