/*
 * Holds a video URL and its length, read from the server JSON keys url and length or from a
 * Parcel. It is written back to a Parcel in the same field order.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoProfile implements Parcelable, Serializable {
    public String videoURL;
    public int timeLength;

    public VideoProfile() {
    }

    /**
     * A missing or JSON-null url leaves videoURL null, and a missing or non-numeric length becomes
     * 0.
     */
    protected VideoProfile(JSONObject json) {
        videoURL = json.isNull("url") ? null : json.optString("url", null);
        timeLength = json.optInt("length", 0);
    }

    public static VideoProfile parse(JSONObject json) {
        return (json == null || json == JSONObject.NULL) ? null :
                new VideoProfile(json);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoURL);
        dest.writeInt(timeLength);
    }

    /**
     * Must read the string before the int, mirroring writeToParcel, or the values shift.
     */
    protected VideoProfile(Parcel in) {
        videoURL = in.readString();
        timeLength = in.readInt();
    }

    public static final Creator<VideoProfile> CREATOR = new Creator<VideoProfile>() {
        @Override
        public VideoProfile createFromParcel(Parcel source) {
            return new VideoProfile(source);
        }

        @Override
        public VideoProfile[] newArray(int size) {
            return new VideoProfile[size];
        }
    };
}
