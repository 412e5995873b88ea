package com.zendarel.ta.net.model.item.lbs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Location through its Parcel constructor. newArray only allocates.
 */
final class LocationCreator implements Parcelable.Creator<Location> {
    @Override
    public Location createFromParcel(Parcel source) {
        return new Location(source);
    }

    @Override
    public Location[] newArray(int size) {
        return new Location[size];
    }
}
