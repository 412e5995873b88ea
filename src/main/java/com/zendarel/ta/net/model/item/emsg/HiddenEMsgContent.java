/*
 * Holds the payload of a hidden-note message in EntityMsg: a message text and a discover URL, each
 * optional, taken from "msg_content" and carried through a Parcel in the same order.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HiddenEMsgContent implements Parcelable {

    public String msg;
    public String discoverURL;

    public HiddenEMsgContent() {
    }

    /**
     * Reads the "message" and "discover_url" keys; a missing key or JSON null leaves the field
     * null instead of any placeholder text.
     */
    protected HiddenEMsgContent(JSONObject json) {
        msg = !json.isNull("message") ?json.optString("message", null):null;
        discoverURL = !json.isNull("discover_url") ?json.optString("discover_url", null):null;
    }

    public static HiddenEMsgContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new HiddenEMsgContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeString(discoverURL);
    }

    protected HiddenEMsgContent(Parcel source) {
        msg = source.readString();
        discoverURL = source.readString();
    }

    public static final Parcelable.Creator<HiddenEMsgContent> CREATOR = new Parcelable.Creator<HiddenEMsgContent>() {

        @Override
        public HiddenEMsgContent createFromParcel(Parcel source) {
            return new HiddenEMsgContent(source);
        }

        @Override
        public HiddenEMsgContent[] newArray(int size) {
            return new HiddenEMsgContent[size];
        }
    };
}
