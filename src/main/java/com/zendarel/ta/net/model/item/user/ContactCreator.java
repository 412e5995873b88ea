package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Contact through its Parcel constructor. newArray only allocates.
 */
final class ContactCreator implements Parcelable.Creator<Contact> {
    @Override
    public Contact createFromParcel(Parcel source) {
        return new Contact(source);
    }

    @Override
    public Contact[] newArray(int size) {
        return new Contact[size];
    }
}
