/*
 * Builds CommonSearchItem objects for Parcel unmarshalling; the raw Creator methods hand off to
 * typed helpers that call the item's Parcel constructor or allocate an empty array of the
 * requested size.
 */
package com.zendarel.ta.biz.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class CommonSearchItemCreator implements Parcelable.Creator {
    CommonSearchItemCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CommonSearchItem createItem(Parcel parcel) {
        return new CommonSearchItem(parcel);

    }

    public CommonSearchItem[] createArray(int size) {
        return new CommonSearchItem[size];
    }
}
