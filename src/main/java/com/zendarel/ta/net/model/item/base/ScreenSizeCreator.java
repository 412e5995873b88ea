package com.zendarel.ta.net.model.item.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ScreenSize through its Parcel constructor. newArray only allocates.
 */
final class ScreenSizeCreator implements Parcelable.Creator<ScreenSize> {
    @Override
    public ScreenSize createFromParcel(Parcel source) {
        return new ScreenSize(source);
    }

    @Override
    public ScreenSize[] newArray(int size) {
        return new ScreenSize[size];
    }
}
