/*
 * Pairs a Group, parsed from the top-level JSON object, with its members, parsed from the members
 * array, and moves both across Android parcels. parse returns null for a null or JSON-null object.
 * Otherwise the JSON constructor calls parseMembers, which calls GroupMember.parse for each
 * element. The group uses optional lookups, but member elements are fetched strictly, so a
 * malformed element surfaces as a JSONException from parse.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupWithMembers implements Parcelable {
    public Group group;
    public ArrayList<GroupMember> members;

    public GroupWithMembers() {

    }

    protected GroupWithMembers(JSONObject jsonFriendGroupMembers) throws JSONException {
        this.group = Group.parse(jsonFriendGroupMembers);
        this.members = parseMembers(jsonFriendGroupMembers.optJSONArray("members"));
    }

    public static GroupWithMembers parse(JSONObject jsonFriendGroupMembers) throws JSONException {
        GroupWithMembers groupWithMembers;
        if(jsonFriendGroupMembers == null || jsonFriendGroupMembers == JSONObject.NULL) {
            groupWithMembers = null;
        } else {
            groupWithMembers = new GroupWithMembers(jsonFriendGroupMembers);
        }
        return groupWithMembers;
    }

    /**
     * A missing members array gives null. Each element is fetched with getJSONObject, which throws
     * JSONException when the element is not an object, so one bad element aborts the whole parse
     * instead of being skipped.
     */
    private static ArrayList<GroupMember> parseMembers(JSONArray jsonMembers) throws JSONException {
        ArrayList<GroupMember> members;
        if(jsonMembers == null || jsonMembers == JSONObject.NULL) {
            members = null;
        } else {
            members = new ArrayList<GroupMember>(jsonMembers.length());
            for(int i = 0; i < jsonMembers.length(); i++) {
                JSONObject jsonMember = jsonMembers.getJSONObject(i);
                if(jsonMember != null && jsonMember != JSONObject.NULL) {
                    members.add(GroupMember.parse(jsonMember));
                }
            }
        }
        return members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.group, 0);
        dest.writeList(this.members);
    }

    protected GroupWithMembers(Parcel in) {
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.members = in.readArrayList(GroupMember.class.getClassLoader());
    }

    public static final Parcelable.Creator<GroupWithMembers> CREATOR = new GroupWithMembersCreator();
}
