/*
 * Holds the content of a notification naming an applicant and a receiver. Each user is parsed from
 * its own nested JSON object through UserSimpleProfile.parse. In a Parcel both are carried as
 * nested Parcelables, applicant first and receiver second.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class AgreeOwnAppNotiOwnersEMsgContent implements Parcelable {

    /**
     * 申请人
     */
    public UserSimpleProfile applicant;

    /**
     * 通知人
     */
    public UserSimpleProfile receiver;

    public AgreeOwnAppNotiOwnersEMsgContent() {

    }

    /**
     * optJSONObject gives null for a missing key or a value that is not an object, and that null
     * is handed to UserSimpleProfile.parse as is.
     */
    protected AgreeOwnAppNotiOwnersEMsgContent(final JSONObject rootObj) {
        applicant = UserSimpleProfile.parse(rootObj.optJSONObject("applicant"));
        receiver = UserSimpleProfile.parse(rootObj.optJSONObject("receiver"));
    }

    public static AgreeOwnAppNotiOwnersEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new AgreeOwnAppNotiOwnersEMsgContent(rootObj);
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
        // Either field may be null here. writeParcelable writes a null marker that readParcelable
        // turns back into null, so the read order must match this write order.
        dest.writeParcelable(applicant, 0);
        dest.writeParcelable(receiver, 0);
    }

    protected AgreeOwnAppNotiOwnersEMsgContent(Parcel in) {
        applicant = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        receiver = in.readParcelable(UserSimpleProfile.class.getClassLoader());
    }

    public static final Creator<AgreeOwnAppNotiOwnersEMsgContent> CREATOR = new Creator<AgreeOwnAppNotiOwnersEMsgContent>() {
        @Override
        public AgreeOwnAppNotiOwnersEMsgContent createFromParcel(Parcel source) {
            return new AgreeOwnAppNotiOwnersEMsgContent(source);
        }

        @Override
        public AgreeOwnAppNotiOwnersEMsgContent[] newArray(int size) {
            return new AgreeOwnAppNotiOwnersEMsgContent[size];
        }
    };
}
