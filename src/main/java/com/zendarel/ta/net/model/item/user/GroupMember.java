/*
 * Extends a Friend with the Group it belongs to, and both are parsed from one flat JSON object.
 * The Friend constructor runs first on the whole object, then Group.parse reads the group fields
 * from it. Parcel writing and reading put the Friend fields first and the group last, so both
 * sides must stay in this order.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GroupMember extends Friend implements Parcelable {
    public Group group;

    public GroupMember() {

    }

    protected GroupMember(JSONObject jsonGroupMember) {
        super(jsonGroupMember);
        this.group = Group.parse(jsonGroupMember);
    }

    public static GroupMember parse(JSONObject jsonGroupMember) {
        GroupMember groupMember;
        if(jsonGroupMember == null || jsonGroupMember == JSONObject.NULL) {
            groupMember = null;
        } else {
            groupMember = new GroupMember(jsonGroupMember);
        }
        return groupMember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.group, 0);
    }

    protected GroupMember(Parcel in) {
        super(in);
        this.group = in.readParcelable(Group.class.getClassLoader());
    }

    public static final Parcelable.Creator<GroupMember> CREATOR = new GroupMemberCreator();
}
