package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user's full profile: the simple profile plus background, gender and age, under the same
 * keys the profile update requests send (bg, gender, age).
 */
public class UserProfile extends UserSimpleProfile implements Parcelable {
    public String bgURL;
    public int gender;
    public int age;

    public UserProfile() {

    }

    protected UserProfile(JSONObject jsonProfile) {
        super(jsonProfile);
        this.bgURL = jsonProfile.isNull("bg") ? null : jsonProfile.optString("bg", null);
        this.gender = jsonProfile.optInt("gender", 0);
        this.age = jsonProfile.optInt("age", 0);
    }

    public static UserProfile parse(JSONObject jsonProfile) {
        UserProfile profile;
        if(jsonProfile == null || jsonProfile == JSONObject.NULL) {
            profile = null;
        } else {
            profile = new UserProfile(jsonProfile);
        }
        return profile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.bgURL);
        dest.writeInt(this.gender);
        dest.writeInt(this.age);
    }

    protected UserProfile(Parcel in) {
        super(in);
        this.bgURL = in.readString();
        this.gender = in.readInt();
        this.age = in.readInt();
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new UserProfileCreator();
}
