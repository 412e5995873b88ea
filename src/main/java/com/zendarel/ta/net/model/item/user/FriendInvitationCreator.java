/*
 * Supplies Android's Parcelable machinery with FriendInvitation instances, built by the protected
 * Parcel constructor, and with empty typed arrays of a requested size.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class FriendInvitationCreator implements Parcelable.Creator<FriendInvitation> {
    @Override
    public FriendInvitation createFromParcel(Parcel source) {
        return new FriendInvitation(source);
    }

    @Override
    public FriendInvitation[] newArray(int size) {
        return new FriendInvitation[size];
    }
}
