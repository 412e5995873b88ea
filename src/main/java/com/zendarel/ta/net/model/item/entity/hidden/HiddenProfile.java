/*
 * Models one hidden item as the server describes it: its id, its type, the entity and its creator,
 * a time window, a distance setting, a location, a discover link, a message and a discovered flag.
 * The JSON constructor reads flat keys and passes that same object to the entity, user and
 * location parsers. The Parcel constructor reads back the thirteen fields in the order
 * writeToParcel writes them. Type lists the named values for the type field.
 */
package com.zendarel.ta.net.model.item.entity.hidden;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class HiddenProfile implements Parcelable {

    public long hid;
    public int type;
    public EntitySimpleProfile entity;
    public UserSimpleProfile creator;
    public int durationType;
    public String startTime;
    public String endTime;
    public int distanceType;
    public Location location;
    public double distance;
    public String discoverURL;
    public String message;
    public boolean hasDiscovered;

    protected HiddenProfile(JSONObject json) {
        hid = json.optLong("hid", -1L);
        // type comes from "hidden_type" and is -1 when that key is missing; the known values are
        // in Type, for example 3 for PASSERBY.
        type = json.optInt("hidden_type", -1);
        // Entity, creator and location (below) all receive the same top-level object rather than
        // nested values.
        entity = EntitySimpleProfile.parse(json);
        creator = UserSimpleProfile.parse(json);
        durationType = json.optInt("duration_type", -1);
        // The isNull guards on the string fields keep a JSON null as Java null instead of the text
        // "null".
        startTime = !json.isNull("start_time") ? json.optString("start_time", null) : null;
        endTime = !json.isNull("end_time") ? json.optString("end_time", null) : null;
        distanceType = json.optInt("distance_type", -1);
        location = Location.parse(json);
        // distance defaults to 0 rather than -1, so a missing value cannot be told apart from a
        // real zero distance.
        distance = json.optDouble("distance", 0);
        discoverURL = !json.isNull("discover_url") ? json.optString("discover_url", null) : null;
        message = !json.isNull("message") ? json.optString("message", null) : null;
        // Any non-zero number counts as discovered: 1 or 2 gives true, while 0 or a missing key
        // gives false.
        hasDiscovered = json.optInt("has_discovered", 0) != 0;
    }

    public static HiddenProfile parse(JSONObject json) {
        if (json == null || json == JSONObject.NULL) return null;
        else return new HiddenProfile(json);
    }

    public HiddenProfile() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.hid);
        dest.writeInt(this.type);
        dest.writeParcelable(this.entity, 0);
        dest.writeParcelable(this.creator, 0);
        dest.writeInt(this.durationType);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.distanceType);
        dest.writeParcelable(this.location, 0);
        dest.writeDouble(this.distance);
        dest.writeString(this.discoverURL);
        dest.writeString(this.message);
        // The flag is stored as one byte, 1 or 0, and the Parcel constructor reads it back by
        // comparing with 0.
        dest.writeByte(this.hasDiscovered ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the thirteen fields in the exact order written above; adding a field to one method but
     * not the other misaligns every later read.
     */
    protected HiddenProfile(Parcel in) {
        this.hid = in.readLong();
        this.type = in.readInt();
        this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.durationType = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.distanceType = in.readInt();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.distance = in.readDouble();
        this.discoverURL = in.readString();
        this.message = in.readString();
        this.hasDiscovered = in.readByte() != 0;
    }

    public static final Creator<HiddenProfile> CREATOR = new Creator<HiddenProfile>() {
        @Override
        public HiddenProfile createFromParcel(Parcel source) {
            return new HiddenProfile(source);
        }

        @Override
        public HiddenProfile[] newArray(int size) {
            return new HiddenProfile[size];
        }
    };

    /**
     * Named values for the type field: PRIVATE 1, SPECIAL 2, PASSERBY 3. parse does not check that
     * the received value is one of them.
     */
    public static final class Type {
        /**
         * 私人
         */
        public final static int PRIVATE = 1;
        /**
         * 专属
         */
        public final static int SPECIAL = 2;
        /**
         * 路人
         */
        public final static int PASSERBY = 3;

    }
}
