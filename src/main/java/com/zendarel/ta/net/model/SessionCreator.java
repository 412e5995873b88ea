package com.zendarel.ta.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Session through its Parcel constructor. newArray only allocates.
 */
final class SessionCreator implements Parcelable.Creator<Session> {
    @Override
    public Session createFromParcel(Parcel source) {
        return new Session(source);
    }

    @Override
    public Session[] newArray(int size) {
        return new Session[size];
    }
}
