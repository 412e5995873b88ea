/*
 * Lets Android's Parcelable machinery rebuild UserUpdates from a Parcel through its protected
 * constructor and allocate UserUpdates arrays.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class UserUpdatesCreator implements Parcelable.Creator<UserUpdates> {
    @Override
    public UserUpdates createFromParcel(Parcel source) {
        return new UserUpdates(source);
    }

    @Override
    public UserUpdates[] newArray(int size) {
        return new UserUpdates[size];
    }
}
