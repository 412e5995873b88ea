package com.zendarel.ta.net.model.item.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RecommendWebsite through its Parcel constructor. newArray only allocates.
 */
final class RecommendWebsiteCreator implements Parcelable.Creator<RecommendWebsite> {
    @Override
    public RecommendWebsite createFromParcel(Parcel source) {
        return new RecommendWebsite(source);
    }

    @Override
    public RecommendWebsite[] newArray(int size) {
        return new RecommendWebsite[size];
    }
}
