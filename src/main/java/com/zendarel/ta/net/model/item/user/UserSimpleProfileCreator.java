package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UserSimpleProfile through its Parcel constructor. newArray only allocates.
 */
final class UserSimpleProfileCreator implements Parcelable.Creator<UserSimpleProfile> {
    @Override
    public UserSimpleProfile createFromParcel(Parcel source) {
        return new UserSimpleProfile(source);
    }

    @Override
    public UserSimpleProfile[] newArray(int size) {
        return new UserSimpleProfile[size];
    }
}
