/*
 * Rebuilds CommentProfile objects from a Parcel through its protected Parcel constructor; newArray
 * only allocates an array of the requested size.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

final class CommentProfileCreator implements Parcelable.Creator<CommentProfile> {
    @Override
    public CommentProfile createFromParcel(Parcel source) {
        return new CommentProfile(source);
    }

    @Override
    public CommentProfile[] newArray(int size) {
        return new CommentProfile[size];
    }
}
