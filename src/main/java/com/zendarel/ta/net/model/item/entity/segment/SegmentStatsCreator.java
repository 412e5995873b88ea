package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SegmentStats through its Parcel constructor. newArray only allocates.
 */
final class SegmentStatsCreator implements Parcelable.Creator<SegmentStats> {
    @Override
    public SegmentStats createFromParcel(Parcel source) {
        return new SegmentStats(source);
    }

    @Override
    public SegmentStats[] newArray(int size) {
        return new SegmentStats[size];
    }
}
