/*
 * Wraps a single update flag read from JSON and carries it across Android parcels as one byte.
 * parse returns null for a null or JSON-null object.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserUpdates implements Parcelable {
    public boolean hasRelEntityUpdate;

    public UserUpdates() {

    }

    protected UserUpdates(JSONObject jsonUserUpdates) {
        // Only the value 1 counts as true. A value of 0, a missing key or any other number such as
        // 2 gives false.
        this.hasRelEntityUpdate = jsonUserUpdates.optInt("has_rel_entity_update", 0) == 1;
    }

    public static UserUpdates parse(JSONObject jsonUserUpdates) {
        UserUpdates userUpdates;
        if(jsonUserUpdates == null || jsonUserUpdates == JSONObject.NULL) {
            userUpdates = null;
        } else {
            userUpdates = new UserUpdates(jsonUserUpdates);
        }
        return userUpdates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.hasRelEntityUpdate ? (byte) 1 : (byte) 0);
    }

    protected UserUpdates(Parcel in) {
        this.hasRelEntityUpdate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserUpdates> CREATOR = new UserUpdatesCreator();
}
