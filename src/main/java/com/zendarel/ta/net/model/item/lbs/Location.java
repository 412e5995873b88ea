package com.zendarel.ta.net.model.item.lbs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A place: coordinates with their coordinate system type, and the address parts. The JSON keys
 * are the ones the requests send (coordinate_type, latitude, longitude, province, city, region,
 * address), usually flat in the parent object. A coordinateType of 0 means no coordinates.
 * Serializable because RealScene, which is Serializable, holds one.
 */
public class Location implements Parcelable, Serializable {
    public int coordinateType;
    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String region;
    public String address;

    public Location() {

    }

    protected Location(JSONObject jsonLocation) {
        this.coordinateType = jsonLocation.optInt("coordinate_type", 0);
        this.latitude = jsonLocation.optDouble("latitude", 0);
        this.longitude = jsonLocation.optDouble("longitude", 0);
        this.province = jsonLocation.isNull("province") ? null : jsonLocation.optString("province", null);
        this.city = jsonLocation.isNull("city") ? null : jsonLocation.optString("city", null);
        this.region = jsonLocation.isNull("region") ? null : jsonLocation.optString("region", null);
        this.address = jsonLocation.isNull("address") ? null : jsonLocation.optString("address", null);
    }

    public static Location parse(JSONObject jsonLocation) {
        Location location;
        if(jsonLocation == null || jsonLocation == JSONObject.NULL) {
            location = null;
        } else {
            location = new Location(jsonLocation);
        }
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coordinateType);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeString(this.address);
    }

    protected Location(Parcel in) {
        this.coordinateType = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.province = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<Location> CREATOR = new LocationCreator();
}
