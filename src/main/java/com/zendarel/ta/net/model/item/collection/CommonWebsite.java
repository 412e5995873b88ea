package com.zendarel.ta.net.model.item.collection;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.pojo.IntValue;

import org.json.JSONObject;

/**
 * One of the user's common websites, under the keys the add request sends (website_id,
 * website_name, website_url, website_icon). bindedUIData marks the grid's add/edit cells and is
 * not parcelled.
 */
public class CommonWebsite implements Parcelable {
    public int id;
    public String name;
    public String url;
    public String iconURL;
    public IntValue bindedUIData;

    public CommonWebsite() {

    }

    protected CommonWebsite(JSONObject jsonWebsite) {
        this.id = jsonWebsite.optInt("website_id", -1);
        this.name = jsonWebsite.isNull("website_name") ? null : jsonWebsite.optString("website_name", null);
        this.url = jsonWebsite.isNull("website_url") ? null : jsonWebsite.optString("website_url", null);
        this.iconURL = jsonWebsite.isNull("website_icon") ? null : jsonWebsite.optString("website_icon", null);
    }

    public static CommonWebsite parse(JSONObject jsonWebsite) {
        CommonWebsite website;
        if(jsonWebsite == null || jsonWebsite == JSONObject.NULL) {
            website = null;
        } else {
            website = new CommonWebsite(jsonWebsite);
        }
        return website;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.iconURL);
    }

    protected CommonWebsite(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
        this.iconURL = in.readString();
    }

    public static final Parcelable.Creator<CommonWebsite> CREATOR = new CommonWebsiteCreator();
}
