/*
 * Holds block and friend flags plus a contact account digest, read from JSON and carried across
 * Android parcels together with two user ids. parse returns null for a null or JSON-null object.
 * Otherwise the flags are read as integers, so any nonzero value such as 1 or 2 means true and a
 * missing key means false. The Parcel form holds both ids, three flag bytes and the digest, read
 * back in the order they are written.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Relationship implements Parcelable {
    public long uid;
    public long friendUid;
    public boolean isBlack;
    public boolean isBlackMe;
    public boolean isFriend;
    public String contactAcctId;

    public Relationship() {

    }

    protected Relationship(JSONObject jsonRelationship) {
        this.isBlack = jsonRelationship.optInt("is_black", 0) != 0;
        this.isBlackMe = jsonRelationship.optInt("is_black_me", 0) != 0;
        this.isFriend = jsonRelationship.optInt("is_friend", 0) != 0;
        // The acct_digest value is stored in contactAcctId, and a missing key or a JSON null both
        // give Java null.
        this.contactAcctId = jsonRelationship.isNull("acct_digest") ? null : jsonRelationship.optString("acct_digest", null);
    }

    public static Relationship parse(JSONObject jsonRelationship) {
        Relationship relationship;
        if(jsonRelationship == null || jsonRelationship == JSONObject.NULL) {
            relationship = null;
        } else {
            relationship = new Relationship(jsonRelationship);
        }
        return relationship;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeLong(this.friendUid);
        dest.writeByte(this.isBlack ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBlackMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactAcctId);
    }

    protected Relationship(Parcel in) {
        this.uid = in.readLong();
        this.friendUid = in.readLong();
        this.isBlack = in.readByte() != 0;
        this.isBlackMe = in.readByte() != 0;
        this.isFriend = in.readByte() != 0;
        this.contactAcctId = in.readString();
    }

    public static final Parcelable.Creator<Relationship> CREATOR = new RelationshipCreator();
}
