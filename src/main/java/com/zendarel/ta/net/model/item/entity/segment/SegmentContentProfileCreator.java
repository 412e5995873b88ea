/*
 * Rebuilds SegmentContentProfile objects from a Parcel through its protected Parcel constructor;
 * newArray only allocates an array of the requested size.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

final class SegmentContentProfileCreator implements Parcelable.Creator<SegmentContentProfile> {
    @Override
    public SegmentContentProfile createFromParcel(Parcel source) {
        return new SegmentContentProfile(source);
    }

    @Override
    public SegmentContentProfile[] newArray(int size) {
        return new SegmentContentProfile[size];
    }
}
