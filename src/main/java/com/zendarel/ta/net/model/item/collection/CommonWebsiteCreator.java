package com.zendarel.ta.net.model.item.collection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CommonWebsite through its Parcel constructor. newArray only allocates.
 */
final class CommonWebsiteCreator implements Parcelable.Creator<CommonWebsite> {
    @Override
    public CommonWebsite createFromParcel(Parcel source) {
        return new CommonWebsite(source);
    }

    @Override
    public CommonWebsite[] newArray(int size) {
        return new CommonWebsite[size];
    }
}
