/*
 * Rebuilds UserRelatedEntityProfile objects from a Parcel through the protected Parcel constructor
 * and allocates typed arrays, as Android's Parcelable.Creator contract requires.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class UserRelatedEntityProfileCreator implements Parcelable.Creator<UserRelatedEntityProfile> {
    @Override
    public UserRelatedEntityProfile createFromParcel(Parcel source) {
        return new UserRelatedEntityProfile(source);
    }

    @Override
    public UserRelatedEntityProfile[] newArray(int size) {
        return new UserRelatedEntityProfile[size];
    }
}
