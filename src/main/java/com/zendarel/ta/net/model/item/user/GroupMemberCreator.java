/*
 * Lets Android's Parcelable machinery rebuild GroupMember objects through their protected Parcel
 * constructor and allocate GroupMember arrays.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupMemberCreator implements Parcelable.Creator<GroupMember> {
    @Override
    public GroupMember createFromParcel(Parcel source) {
        return new GroupMember(source);
    }

    @Override
    public GroupMember[] newArray(int size) {
        return new GroupMember[size];
    }
}
