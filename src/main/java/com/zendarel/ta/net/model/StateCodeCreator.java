package com.zendarel.ta.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a StateCode through its Parcel constructor. newArray only allocates.
 */
final class StateCodeCreator implements Parcelable.Creator<StateCode> {
    @Override
    public StateCode createFromParcel(Parcel source) {
        return new StateCode(source);
    }

    @Override
    public StateCode[] newArray(int size) {
        return new StateCode[size];
    }
}
