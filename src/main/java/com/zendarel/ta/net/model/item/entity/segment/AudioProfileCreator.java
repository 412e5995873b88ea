/*
 * Rebuilds AudioProfile objects from a Parcel by calling its protected Parcel constructor, which
 * is reachable because both classes share one package.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioProfileCreator implements Parcelable.Creator<AudioProfile> {
    @Override
    public AudioProfile createFromParcel(Parcel source) {
        return new AudioProfile(source);
    }

    @Override
    public AudioProfile[] newArray(int size) {
        return new AudioProfile[size];
    }
}
