/*
 * Holds one label id and its text, built from a JSON object by parse or restored from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor share the field order: id, then text.
 */
package com.zendarel.ta.net.model.item.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LabelProfile implements Parcelable {

    /**
     * 标签ID
     */
    public long labelId;

    /**
     * 标签
     */
    public String label;

    public LabelProfile() {

    }

    /**
     * A missing label_id gives -1. Without the isNull check, a JSON-null label would come back as
     * the text "null"; an absent key gives null either way.
     */
    protected LabelProfile(final JSONObject rootObj) {
        labelId = rootObj.optLong("label_id", -1);
        label = !rootObj.isNull("label") ? rootObj.optString("label", null) : null;
    }

    /**
     * Returns null for a Java null or the JSONObject.NULL sentinel instead of letting the
     * constructor fail on it.
     */
    public static LabelProfile parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new LabelProfile(rootObj);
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
        dest.writeLong(labelId);
        dest.writeString(label);
    }

    protected LabelProfile(Parcel in) {
        labelId = in.readLong();
        label = in.readString();
    }

    public static final Creator<LabelProfile> CREATOR = new Creator<LabelProfile>() {
        @Override
        public LabelProfile createFromParcel(Parcel source) {
            return new LabelProfile(source);
        }

        @Override
        public LabelProfile[] newArray(int size) {
            return new LabelProfile[size];
        }
    };

}
