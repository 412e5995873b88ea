/*
 * Models a friend invitation read from a flat JSON object: the inviter's profile, account name,
 * invitation type, verification message and a new flag, with parcel support. parse returns null
 * for a null or JSON-null object. Otherwise it fills every field from that same object and passes
 * the whole object to UserSimpleProfile.parse for the inviter. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so changing one side alone shifts every later
 * read.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FriendInvitation implements Parcelable {
    public UserSimpleProfile invitor;
    public String invitorAcctName;
    public int type;
    public String verifyMsg;
    public boolean isNew;

    public FriendInvitation() {

    }

    protected FriendInvitation(JSONObject jsonInvitation) {
        this.invitor = UserSimpleProfile.parse(jsonInvitation);
        // isNull is true for both a missing key and a JSON null, so either case yields Java null
        // rather than text.
        this.invitorAcctName = jsonInvitation.isNull("invite_acct_name") ? null : jsonInvitation.optString("invite_acct_name", null);
        // A missing invite_type gives -1, which matches none of the Type codes below.
        this.type = jsonInvitation.optInt("invite_type", -1);
        this.verifyMsg = jsonInvitation.isNull("verify_msg") ? null : jsonInvitation.optString("verify_msg", null);
        this.isNew = jsonInvitation.optBoolean("is_new", false);
    }

    public static FriendInvitation parse(JSONObject jsonInvitation) {
        FriendInvitation invitation;
        if(jsonInvitation == null || jsonInvitation ==  JSONObject.NULL) {
            invitation = null;
        } else {
            invitation = new FriendInvitation(jsonInvitation);
        }
        return  invitation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.invitor, 0);
        dest.writeString(this.invitorAcctName);
        dest.writeInt(this.type);
        dest.writeString(this.verifyMsg);
        // The flag travels as byte 1 or 0, and the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    }

    protected FriendInvitation(Parcel in) {
        this.invitor = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.invitorAcctName = in.readString();
        this.type = in.readInt();
        this.verifyMsg = in.readString();
        this.isNew = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FriendInvitation> CREATOR = new FriendInvitationCreator();

    public static final class Type {
        /**
         * 通过手机号码加好友；
         */
        public static final int MOBILE = 1;
        /**
         * 通过二维码加好友；
         */
        public static final int TDBARCODE = 2;
        /**
         * 通过邀请人搜索加好友；
         */
        public static final int SEARCH = 3;
        /**
         * 通过微信邀请加好友；
         */
        public static final int WEIXIN = 4;
    }
}
