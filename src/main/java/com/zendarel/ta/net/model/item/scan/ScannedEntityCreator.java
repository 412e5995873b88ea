/*
 * Rebuilds ScannedEntity objects and arrays for Android's Parcelable machinery by delegating to
 * the protected Parcel constructor.
 */
package com.zendarel.ta.net.model.item.scan;

import android.os.Parcel;
import android.os.Parcelable;

final class ScannedEntityCreator implements Parcelable.Creator<ScannedEntity> {
    @Override
    public ScannedEntity createFromParcel(Parcel source) {
        return new ScannedEntity(source);
    }

    @Override
    public ScannedEntity[] newArray(int size) {
        return new ScannedEntity[size];
    }
}
