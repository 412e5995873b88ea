/*
 * Holds one sign post attached to a segment: an id, an optional description and a follow flag.
 * Instances come from a server JSON object through parse or from a Parcel through CREATOR.
 * writeToParcel writes the fields in the same order the Parcel constructor reads them back.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SegmentSignPost implements Parcelable {
    public long spid;
    public String description;
    public boolean isFollowed;

    public SegmentSignPost() {
    }

    /**
     * A missing spid becomes -1, and a missing or JSON-null sp_desc becomes null. Any nonzero
     * is_follow, such as 2, counts as followed.
     */
    protected SegmentSignPost(JSONObject json) {
        spid = json.optLong("spid", -1);
        description = json.isNull("sp_desc") ? null : json.optString("sp_desc", null);
        final int iFollowed = json.optInt("is_follow", 0);
        isFollowed = iFollowed != 0;
    }


    public static SegmentSignPost parse(JSONObject json) {
        return (json == null || json == JSONObject.NULL) ? null : new SegmentSignPost(json);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spid);
        dest.writeString(description);
        dest.writeByte(isFollowed ? (byte) 1 : (byte) 0);
    }

    protected SegmentSignPost(Parcel in) {
        spid = in.readLong();
        description = in.readString();
        isFollowed = in.readByte() != 0;
    }

    public static final Creator<SegmentSignPost> CREATOR = new Creator<SegmentSignPost>() {
        @Override
        public SegmentSignPost createFromParcel(Parcel source) {
            return new SegmentSignPost(source);
        }

        @Override
        public SegmentSignPost[] newArray(int size) {
            return new SegmentSignPost[size];
        }
    };
}
