/*
 * Holds one audio clip's URL, file name and length. It is built either from JSON through parse()
 * or from a Parcel through CREATOR, and it is also Serializable. The JSON constructor derives the
 * name from the URL, while the Parcel path reads the url, length and name back in the order
 * writeToParcel wrote them.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.link.MediaLinkable;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioProfile implements Parcelable, MediaLinkable, Serializable{
    public String audioURL;
    public String audioName;
    public int timeLength;
    public AudioProfile(){
        super();
    }
    protected AudioProfile(JSONObject audioJson) {
        super();
        // isNull is true for both a missing key and a JSON null, so either case gives a null URL
        // and therefore a null name.
        if (audioJson.isNull("url")) {
           this.audioURL = null;
        } else {
            this.audioURL = audioJson.optString("url", null);
        }
        // A missing or non-numeric length gives 0. For a URL with no slash, lastIndexOf returns
        // -1, so substring(0) makes the name the whole URL.
        timeLength = audioJson.optInt("length", 0);
        // the name is taken from the last path part of the URL
        audioName = audioURL != null ? audioURL.substring(audioURL.lastIndexOf("/") + 1) : null;
    }
    
    public static AudioProfile parse(JSONObject audioJson) {
        if (audioJson == null || audioJson == JSONObject.NULL) {
            return null;
        }
        
        return new AudioProfile(audioJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getMediaLinkType() {
        return AudioProfile.class.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these three values in exactly this order, so the two must
        // change together.
        dest.writeString(audioURL);
        dest.writeInt(timeLength);
        dest.writeString(audioName);
    }
    
    public static final Parcelable.Creator<AudioProfile> CREATOR = new AudioProfileCreator();

    protected AudioProfile(Parcel in) {
        this.audioURL = in.readString();
        this.timeLength = in.readInt();
        this.audioName = in.readString();
    }
}
