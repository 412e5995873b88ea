/*
 * Holds the only payload of a refused owner application in EntityMsg, an optional message text,
 * parsed from "msg_content" and carried through a Parcel.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RefuseOwnerAppEMsgContent implements Parcelable {

    public String msgContent;

    public RefuseOwnerAppEMsgContent() {
    }

    /**
     * A missing "message" key or a JSON null gives a null msgContent rather than any placeholder
     * text.
     */
    protected RefuseOwnerAppEMsgContent(JSONObject json) {
        msgContent = !json.isNull("message") ? json.optString("message",null) : null;
    }

    public static RefuseOwnerAppEMsgContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new RefuseOwnerAppEMsgContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgContent);
    }

    protected RefuseOwnerAppEMsgContent(Parcel source) {
        msgContent = source.readString();
    }

    public static final Parcelable.Creator<RefuseOwnerAppEMsgContent> CREATOR = new Parcelable.Creator<RefuseOwnerAppEMsgContent>() {

        @Override
        public RefuseOwnerAppEMsgContent createFromParcel(Parcel source) {
            return new RefuseOwnerAppEMsgContent(source);
        }

        @Override
        public RefuseOwnerAppEMsgContent[] newArray(int size) {
            return new RefuseOwnerAppEMsgContent[size];
        }
    };
}
