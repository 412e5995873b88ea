package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Group through its Parcel constructor. newArray only allocates.
 */
final class GroupCreator implements Parcelable.Creator<Group> {
    @Override
    public Group createFromParcel(Parcel source) {
        return new Group(source);
    }

    @Override
    public Group[] newArray(int size) {
        return new Group[size];
    }
}
