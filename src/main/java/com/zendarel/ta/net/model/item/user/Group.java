package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A friend group: gid, gname and gavatar. GroupMember and GroupWithMembers read these keys from
 * the same object as the member or the member list.
 */
public class Group implements Parcelable {
    public long gid;
    public String name;
    public String avatarURL;

    public Group() {

    }

    protected Group(JSONObject jsonGroup) {
        this.gid = jsonGroup.optLong("gid", -1L);
        this.name = jsonGroup.isNull("gname") ? null : jsonGroup.optString("gname", null);
        this.avatarURL = jsonGroup.isNull("gavatar") ? null : jsonGroup.optString("gavatar", null);
    }

    public static Group parse(JSONObject jsonGroup) {
        Group group;
        if(jsonGroup == null || jsonGroup == JSONObject.NULL) {
            group = null;
        } else {
            group = new Group(jsonGroup);
        }
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.gid);
        dest.writeString(this.name);
        dest.writeString(this.avatarURL);
    }

    protected Group(Parcel in) {
        this.gid = in.readLong();
        this.name = in.readString();
        this.avatarURL = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();
}
