package com.zendarel.ta.net.model.item.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a WeatherProfile through its Parcel constructor. newArray only allocates.
 */
final class WeatherProfileCreator implements Parcelable.Creator<WeatherProfile> {
    @Override
    public WeatherProfile createFromParcel(Parcel source) {
        return new WeatherProfile(source);
    }

    @Override
    public WeatherProfile[] newArray(int size) {
        return new WeatherProfile[size];
    }
}
