/*
 * Lets Android's Parcelable machinery rebuild UserPrivateSetting objects from a Parcel, through
 * the protected Parcel constructor, and allocate UserPrivateSetting arrays of a given size.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class UserPrivateSettingCreator implements Parcelable.Creator<UserPrivateSetting> {
    @Override
    public UserPrivateSetting createFromParcel(Parcel source) {
        return new UserPrivateSetting(source);
    }

    @Override
    public UserPrivateSetting[] newArray(int size) {
        return new UserPrivateSetting[size];
    }
}
