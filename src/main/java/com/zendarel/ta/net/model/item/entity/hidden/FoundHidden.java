/*
 * Carries one found record: an rsid, the found time and address as text, and a nested segment
 * profile. parse builds it from JSON with -1 and null defaults, and the Parcel constructor
 * restores it from the layout that writeToParcel produces.
 */
package com.zendarel.ta.net.model.item.entity.hidden;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import org.json.JSONObject;

public class FoundHidden implements Parcelable {

    public long rsid;
    public String foundTime;
    public String foundAddress;
    public SegmentProfile segment;

    protected FoundHidden(JSONObject json) {
        // rsid is -1 when "rsid" is missing, which marks the id as unset.
        rsid = json.optLong("rsid", -1);
        // The isNull guard turns both a missing key and a JSON null into Java null; optString
        // alone would turn a JSON null into the text "null".
        foundTime = !json.isNull("found_time") ? json.optString("found_time", null) : null;
        foundAddress = !json.isNull("address") ? json.optString("address", null) : null;
        segment = SegmentProfile.parse(json.optJSONObject("seg"));
    }

    public static FoundHidden parse(JSONObject json) {
        if (json == null || json == JSONObject.NULL) return null;
        else return new FoundHidden(json);
    }

    public FoundHidden() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rsid);
        dest.writeString(this.foundTime);
        dest.writeString(this.foundAddress);
        dest.writeParcelable(this.segment, 0);
    }

    /**
     * Reads long, string, string, parcelable in the exact order of writeToParcel; a null string or
     * segment written there comes back as null.
     */
    protected FoundHidden(Parcel in) {
        this.rsid = in.readLong();
        this.foundTime = in.readString();
        this.foundAddress = in.readString();
        this.segment = in.readParcelable(SegmentProfile.class.getClassLoader());
    }

    public static final Creator<FoundHidden> CREATOR = new Creator<FoundHidden>() {
        @Override
        public FoundHidden createFromParcel(Parcel source) {
            return new FoundHidden(source);
        }

        @Override
        public FoundHidden[] newArray(int size) {
            return new FoundHidden[size];
        }
    };
}
