/*
 * Supplies Android's Parcelable machinery with UserWindowSummary instances built by the protected
 * Parcel constructor, and with empty UserWindowSummary arrays of a requested size.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

final class UserWindowSummaryCreator implements Parcelable.Creator<UserWindowSummary> {
    @Override
    public UserWindowSummary createFromParcel(Parcel source) {
        return new UserWindowSummary(source);
    }

    @Override
    public UserWindowSummary[] newArray(int size) {
        return new UserWindowSummary[size];
    }
}
