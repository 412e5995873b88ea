package com.zendarel.ta.biz.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SelectedEntitySimpleProfile, entity fields first, through its Parcel constructor.
 */
final class SelectedEntitySimpleProfileCreator implements Parcelable.Creator<SelectedEntitySimpleProfile> {
    @Override
    public SelectedEntitySimpleProfile createFromParcel(Parcel source) {
        return new SelectedEntitySimpleProfile(source);
    }

    @Override
    public SelectedEntitySimpleProfile[] newArray(int size) {
        return new SelectedEntitySimpleProfile[size];
    }
}
