package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user's id, name, avatar and mood, read from the flat keys uid, uname, uavatar and umood.
 * Other models (entities, segments, messages) embed these keys in their own object and parse it
 * from there, so the user keys carry a "u" where a plain name would clash with the host's keys.
 * Serializable because EntitySimpleProfile, which is Serializable, holds one as its creator.
 */
public class UserSimpleProfile implements Parcelable, Serializable {
    public long uid;
    public String name;
    public String avatarURL;
    public String mood;

    public UserSimpleProfile() {

    }

    protected UserSimpleProfile(JSONObject jsonUser) {
        this.uid = jsonUser.optLong("uid", -1L);
        this.name = jsonUser.isNull("uname") ? null : jsonUser.optString("uname", null);
        this.avatarURL = jsonUser.isNull("uavatar") ? null : jsonUser.optString("uavatar", null);
        this.mood = jsonUser.isNull("umood") ? null : jsonUser.optString("umood", null);
    }

    public static UserSimpleProfile parse(JSONObject jsonUser) {
        UserSimpleProfile user;
        if(jsonUser == null || jsonUser == JSONObject.NULL) {
            user = null;
        } else {
            user = new UserSimpleProfile(jsonUser);
        }
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.avatarURL);
        dest.writeString(this.mood);
    }

    protected UserSimpleProfile(Parcel in) {
        this.uid = in.readLong();
        this.name = in.readString();
        this.avatarURL = in.readString();
        this.mood = in.readString();
    }

    public static final Parcelable.Creator<UserSimpleProfile> CREATOR = new UserSimpleProfileCreator();
}
