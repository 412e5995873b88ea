package com.zendarel.ta.net.model.item.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The weather for a city. No screen reads its contents yet, so it carries no fields.
 */
public class WeatherProfile implements Parcelable {

    public WeatherProfile() {

    }

    protected WeatherProfile(JSONObject jsonWeatherProfile) {

    }

    public static WeatherProfile parse(JSONObject jsonWeatherProfile) {
        WeatherProfile weatherProfile;
        if(jsonWeatherProfile == null || jsonWeatherProfile == JSONObject.NULL) {
            weatherProfile = null;
        } else {
            weatherProfile = new WeatherProfile(jsonWeatherProfile);
        }
        return weatherProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected WeatherProfile(Parcel in) {

    }

    public static final Parcelable.Creator<WeatherProfile> CREATOR = new WeatherProfileCreator();
}
