/*
 * Rebuilds SegmentProfile objects from a Parcel through its protected Parcel constructor, which is
 * reachable because both classes share one package.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

final class SegmentProfileCreator implements Parcelable.Creator<SegmentProfile> {
    @Override
    public SegmentProfile createFromParcel(Parcel source) {
        return new SegmentProfile(source);
    }

    @Override
    public SegmentProfile[] newArray(int size) {
        return new SegmentProfile[size];
    }
}
