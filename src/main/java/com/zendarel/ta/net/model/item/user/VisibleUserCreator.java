/*
 * Lets Android's Parcelable machinery rebuild VisibleUser objects from a Parcel and allocate
 * VisibleUser arrays of a given size.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class VisibleUserCreator implements Parcelable.Creator<VisibleUser> {
    @Override
    public VisibleUser createFromParcel(Parcel source) {
        return new VisibleUser(source);
    }

    @Override
    public VisibleUser[] newArray(int size) {
        return new VisibleUser[size];
    }
}
