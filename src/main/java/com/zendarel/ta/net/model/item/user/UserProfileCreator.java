package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UserProfile through its Parcel constructor. newArray only allocates.
 */
final class UserProfileCreator implements Parcelable.Creator<UserProfile> {
    @Override
    public UserProfile createFromParcel(Parcel source) {
        return new UserProfile(source);
    }

    @Override
    public UserProfile[] newArray(int size) {
        return new UserProfile[size];
    }
}
