/*
 * Holds the content of a notification naming an inviter and the invited receiver. Each user is
 * parsed from its own nested JSON object through UserSimpleProfile.parse. In a Parcel both are
 * carried as nested Parcelables, inviter first and receiver second.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class AgreeOwnNotiOwnersEMsgContent implements Parcelable {

    /**
     * 邀请人
     */
    public UserSimpleProfile inviter;

    /**
     * 被邀请人
     */
    public UserSimpleProfile receiver;

    public AgreeOwnNotiOwnersEMsgContent() {

    }

    /**
     * optJSONObject yields null for an absent or non-object inviter or receiver, and that null is
     * what UserSimpleProfile.parse receives.
     */
    protected AgreeOwnNotiOwnersEMsgContent(final JSONObject rootObj) {
        inviter = UserSimpleProfile.parse(rootObj.optJSONObject("inviter"));
        receiver = UserSimpleProfile.parse(rootObj.optJSONObject("receiver"));
    }

    public static AgreeOwnNotiOwnersEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new AgreeOwnNotiOwnersEMsgContent(rootObj);
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null user is written as a null marker and read back as null. The Parcel constructor
        // reads the two users in this same order.
        dest.writeParcelable(inviter, 0);
        dest.writeParcelable(receiver, 0);
    }

    protected AgreeOwnNotiOwnersEMsgContent(Parcel in) {
        inviter = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        receiver = in.readParcelable(UserSimpleProfile.class.getClassLoader());
    }

    public static final Creator<AgreeOwnNotiOwnersEMsgContent> CREATOR = new Creator<AgreeOwnNotiOwnersEMsgContent>() {
        @Override
        public AgreeOwnNotiOwnersEMsgContent createFromParcel(Parcel source) {
            return new AgreeOwnNotiOwnersEMsgContent(source);
        }

        @Override
        public AgreeOwnNotiOwnersEMsgContent[] newArray(int size) {
            return new AgreeOwnNotiOwnersEMsgContent[size];
        }
    };
}
