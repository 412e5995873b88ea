/*
 * Couples a segment with a location and a distance, all read from one JSON object. The segment
 * comes from the nested "seg" object, while the location and distance come from the outer object.
 * A Parcel round trip carries the same three fields in a fixed order.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.lbs.Location;

import org.json.JSONObject;

public class NearbySegmentProfile implements Parcelable {

    public SegmentProfile segment;
    public Location location;
    public double distance;

    public NearbySegmentProfile() {
        super();
    }

    protected NearbySegmentProfile(JSONObject object) {
        super();

        // A missing or non-object "seg" hands null to SegmentProfile.parse, which then returns
        // null.
        segment = SegmentProfile.parse(object.optJSONObject("seg"));
        // The location is parsed from the outer object itself, not from a nested key.
        location = Location.parse(object);
        // A missing or non-numeric distance gives 0.
        distance = object.optDouble("distance", 0);
    }

    public static NearbySegmentProfile parse(JSONObject object) {
        if (object == null || object == JSONObject.NULL) {
            return null;
        }

        return new NearbySegmentProfile(object);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the segment, location and distance in this exact order.
        dest.writeParcelable(this.segment, 0);
        dest.writeParcelable(this.location, 0);
        dest.writeDouble(this.distance);
    }

    public static final Parcelable.Creator<NearbySegmentProfile> CREATOR = new NearbySegmentProfileCreator();

    protected NearbySegmentProfile(Parcel in) {
        this.segment = in.readParcelable(SegmentProfile.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.distance = in.readDouble();
    }
}
