/*
 * Gives Android's Parcelable machinery a way to rebuild Relationship objects from a Parcel and to
 * allocate Relationship arrays.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class RelationshipCreator implements Parcelable.Creator<Relationship> {
    @Override
    public Relationship createFromParcel(Parcel source) {
        return new Relationship(source);
    }

    @Override
    public Relationship[] newArray(int size) {
        return new Relationship[size];
    }
}
