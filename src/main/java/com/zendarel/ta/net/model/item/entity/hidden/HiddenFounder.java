/*
 * Describes who found something: an id read from "hid", a founder user profile, and the found time
 * and address. The user profile is parsed from the same JSON object rather than from a nested key.
 * Parcel round trips depend on writeToParcel and the Parcel constructor keeping the same field
 * order.
 */
package com.zendarel.ta.net.model.item.entity.hidden;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class HiddenFounder implements Parcelable {

    public long sid;
    public UserSimpleProfile founder;
    public String foundTime;
    public String address;

    protected HiddenFounder(JSONObject json) {
        // The JSON key is "hid" even though the field is sid; -1 marks the key as absent.
        sid = json.optLong("hid", -1L);
        // UserSimpleProfile.parse receives the whole object, not a nested value.
        founder = UserSimpleProfile.parse(json);
        // The isNull check keeps a JSON null as Java null instead of the text "null"; the same
        // check applies to address.
        foundTime = !json.isNull("found_time") ? json.optString("found_time", null) : null;
        address = !json.isNull("address") ? json.optString("address", null) : null;
    }

    public static HiddenFounder parse(JSONObject json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        } else {
            return new HiddenFounder(json);
        }
    }

    public HiddenFounder() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, parcelable, string, string must match the Parcel constructor below.
        dest.writeLong(this.sid);
        dest.writeParcelable(this.founder, 0);
        dest.writeString(this.foundTime);
        dest.writeString(this.address);
    }

    protected HiddenFounder(Parcel in) {
        this.sid = in.readLong();
        this.founder = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.foundTime = in.readString();
        this.address = in.readString();
    }

    public static final Creator<HiddenFounder> CREATOR = new Creator<HiddenFounder>() {
        public HiddenFounder createFromParcel(Parcel source) {
            return new HiddenFounder(source);
        }

        public HiddenFounder[] newArray(int size) {
            return new HiddenFounder[size];
        }
    };
}
