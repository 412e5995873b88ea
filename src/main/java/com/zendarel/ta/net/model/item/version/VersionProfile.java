package com.zendarel.ta.net.model.item.version;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The latest app release: version code, its display name, release notes and the APK URL.
 */
public class VersionProfile implements Parcelable {
    public int code;
    public String codeBrief;
    public String description;
    public String downloadURL;

    public VersionProfile() {

    }

    protected VersionProfile(JSONObject jsonVersion) {
        this.code = jsonVersion.optInt("code", -1);
        this.codeBrief = jsonVersion.isNull("code_brief") ? null : jsonVersion.optString("code_brief", null);
        this.description = jsonVersion.isNull("description") ? null : jsonVersion.optString("description", null);
        this.downloadURL = jsonVersion.isNull("download_url") ? null : jsonVersion.optString("download_url", null);
    }

    public static VersionProfile parse(JSONObject jsonVersion) {
        VersionProfile version;
        if(jsonVersion == null || jsonVersion == JSONObject.NULL) {
            version = null;
        } else {
            version = new VersionProfile(jsonVersion);
        }
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.codeBrief);
        dest.writeString(this.description);
        dest.writeString(this.downloadURL);
    }

    protected VersionProfile(Parcel in) {
        this.code = in.readInt();
        this.codeBrief = in.readString();
        this.description = in.readString();
        this.downloadURL = in.readString();
    }

    public static final Parcelable.Creator<VersionProfile> CREATOR = new VersionProfileCreator();
}
