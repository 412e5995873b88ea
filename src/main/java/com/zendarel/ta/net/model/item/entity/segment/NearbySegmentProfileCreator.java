/*
 * Rebuilds NearbySegmentProfile objects from a Parcel by calling its protected Parcel constructor,
 * which is accessible because both classes are in one package.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

final class NearbySegmentProfileCreator implements Parcelable.Creator<NearbySegmentProfile> {
    @Override
    public NearbySegmentProfile createFromParcel(Parcel source) {
        return new NearbySegmentProfile(source);
    }

    @Override
    public NearbySegmentProfile[] newArray(int size) {
        return new NearbySegmentProfile[size];
    }
}
