package com.zendarel.ta.net.model.item.version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a VersionProfile through its Parcel constructor. newArray only allocates.
 */
final class VersionProfileCreator implements Parcelable.Creator<VersionProfile> {
    @Override
    public VersionProfile createFromParcel(Parcel source) {
        return new VersionProfile(source);
    }

    @Override
    public VersionProfile[] newArray(int size) {
        return new VersionProfile[size];
    }
}
