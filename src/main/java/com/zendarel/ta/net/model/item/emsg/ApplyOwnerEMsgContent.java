/*
 * Holds only the reason text of a request, read from the message key of a JSON object or from a
 * single string in a Parcel.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ApplyOwnerEMsgContent implements Parcelable {

    /**
     * 请求理由
     */
    public String msgContent;

    public ApplyOwnerEMsgContent() {

    }

    /**
     * The isNull check keeps a JSON-null message from becoming the text "null"; an absent key
     * gives null either way.
     */
    protected ApplyOwnerEMsgContent(final JSONObject rootObj) {
        msgContent = !rootObj.isNull("message") ? rootObj.optString("message", null) : null;
    }

    /**
     * Returns null for a Java null or the JSONObject.NULL sentinel instead of letting the
     * constructor fail on it.
     */
    public static ApplyOwnerEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new ApplyOwnerEMsgContent(rootObj);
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
        dest.writeString(msgContent);
    }

    protected ApplyOwnerEMsgContent(Parcel in) {
        msgContent = in.readString();
    }

    public static final Creator<ApplyOwnerEMsgContent> CREATOR = new Creator<ApplyOwnerEMsgContent>() {
        @Override
        public ApplyOwnerEMsgContent createFromParcel(Parcel source) {
            return new ApplyOwnerEMsgContent(source);
        }

        @Override
        public ApplyOwnerEMsgContent[] newArray(int size) {
            return new ApplyOwnerEMsgContent[size];
        }
    };
}
