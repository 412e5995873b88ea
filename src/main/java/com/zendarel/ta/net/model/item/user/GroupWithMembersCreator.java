/*
 * Rebuilds GroupWithMembers objects from a Parcel via the protected Parcel constructor and creates
 * empty GroupWithMembers arrays for Android's Parcelable machinery.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupWithMembersCreator implements Parcelable.Creator<GroupWithMembers> {
    @Override
    public GroupWithMembers createFromParcel(Parcel source) {
        return new GroupWithMembers(source);
    }

    @Override
    public GroupWithMembers[] newArray(int size) {
        return new GroupWithMembers[size];
    }
}
