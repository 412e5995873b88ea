/*
 * Holds the message text and close status of a creation message, read from JSON or carried in a
 * Parcel as a string followed by an int.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreateEMsgContent implements Parcelable {

    public String msgContent;

    public int closeStatus;

    public CreateEMsgContent() {

    }

    protected CreateEMsgContent(final JSONObject rootObj) {
        msgContent = !rootObj.isNull("message") ? rootObj.optString("message", null) : null;
        // An absent or JSON-null close_status defaults to 1. A present value that cannot be read
        // as a number gives 0 from optInt.
        closeStatus = !rootObj.isNull("close_status") ? rootObj.optInt("close_status") : 1;
    }

    public static CreateEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new CreateEMsgContent(rootObj);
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
        // The order must match the Parcel constructor: text first, status second.
        dest.writeString(msgContent);
        dest.writeInt(closeStatus);
    }

    protected CreateEMsgContent(Parcel in) {
        msgContent = in.readString();
        closeStatus = in.readInt();
    }

    public static final Creator<CreateEMsgContent> CREATOR = new Creator<CreateEMsgContent>() {
        @Override
        public CreateEMsgContent createFromParcel(Parcel source) {
            return new CreateEMsgContent(source);
        }

        @Override
        public CreateEMsgContent[] newArray(int size) {
            return new CreateEMsgContent[size];
        }
    };

}
