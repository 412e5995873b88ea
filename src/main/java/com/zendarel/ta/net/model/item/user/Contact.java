package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A contact offered for inviting. type 1 is a phone contact. status is 1 for a phone contact who
 * is not a user yet (invited by SMS), 2 for a user who can be invited and 4 once invited. user is
 * null for contacts who are not users. name is the contact's own name and acctId the account it
 * was matched by.
 */
public class Contact implements Parcelable {
    public int type;
    public int status;
    public UserSimpleProfile user;
    public String name;
    public boolean isNewUser;
    public String acctId;

    public Contact() {

    }

    protected Contact(JSONObject jsonContact) {
        this.type = jsonContact.optInt("contact_type", -1);
        this.status = jsonContact.optInt("status", 0);
        this.name = jsonContact.isNull("contact_name") ? null : jsonContact.optString("contact_name", null);
        this.isNewUser = jsonContact.optInt("is_new_user", 0) != 0;
        this.acctId = jsonContact.isNull("acct_id") ? null : jsonContact.optString("acct_id", null);
    }

    /**
     * A user found among the phone contacts who is not a friend yet.
     */
    public static Contact parseUnfriendMobileContact(JSONObject jsonContact) {
        Contact contact = parseUnfriendContact(jsonContact);
        if(contact != null) {
            contact.type = 1;
        }
        return contact;
    }

    /**
     * A phone contact who is not a user. user stays null.
     */
    public static Contact parseNotUserMobileContact(JSONObject jsonContact) {
        Contact contact;
        if(jsonContact == null || jsonContact == JSONObject.NULL) {
            contact = null;
        } else {
            contact = new Contact(jsonContact);
            contact.type = 1;
        }
        return contact;
    }

    /**
     * A user who is not a friend yet, with the user's own keys in the same object.
     */
    public static Contact parseUnfriendContact(JSONObject jsonContact) {
        Contact contact;
        if(jsonContact == null || jsonContact == JSONObject.NULL) {
            contact = null;
        } else {
            contact = new Contact(jsonContact);
            contact.user = UserSimpleProfile.parse(jsonContact);
        }
        return contact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.name);
        dest.writeByte(this.isNewUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.acctId);
    }

    protected Contact(Parcel in) {
        this.type = in.readInt();
        this.status = in.readInt();
        this.user = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.name = in.readString();
        this.isNewUser = in.readByte() != 0;
        this.acctId = in.readString();
    }

    public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();
}
