package com.zendarel.ta.net.model.item.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A website recommended to the user. No screen reads its contents yet, so it carries no fields.
 */
public class RecommendWebsite implements Parcelable {

    public RecommendWebsite() {

    }

    protected RecommendWebsite(JSONObject jsonRecommendWebsite) {

    }

    public static RecommendWebsite parse(JSONObject jsonRecommendWebsite) {
        RecommendWebsite recommendWebsite;
        if(jsonRecommendWebsite == null || jsonRecommendWebsite == JSONObject.NULL) {
            recommendWebsite = null;
        } else {
            recommendWebsite = new RecommendWebsite(jsonRecommendWebsite);
        }
        return recommendWebsite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected RecommendWebsite(Parcel in) {

    }

    public static final Parcelable.Creator<RecommendWebsite> CREATOR = new RecommendWebsiteCreator();
}
