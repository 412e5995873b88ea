/*
 * Models one comment read from a flat JSON object: its id, type code, author, receiver, text and
 * creation time. It also travels between Android components as a Parcelable. parse() returns null
 * for missing input; otherwise each field falls back to -1 or null when its key is absent. The
 * Parcel constructor must read the fields in the order writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class CommentProfile implements Parcelable {

    public long cid;
    public int type;
    public UserSimpleProfile creator;
    public UserSimpleProfile receiver;
    public String content;
    public String createTime;

    public CommentProfile() {
        super();
    }

    protected CommentProfile(JSONObject commentJson) {
        super();
        cid = commentJson.optLong("cid", -1);
        type = commentJson.optInt("ctype", -1);
        // The author is parsed by UserSimpleProfile.parse from this same top-level object, not
        // from a nested key.
        creator = UserSimpleProfile.parse(commentJson);
        // The receiver is built directly from the recv_ keys, so after JSON parsing it is non-null
        // even when those keys are missing; in that case its uid is -1.
        receiver = new UserSimpleProfile();
        receiver.uid = commentJson.optLong("recv_uid", -1);
        
        if (!commentJson.isNull("recv_uname")) {
            receiver.name = commentJson.optString("recv_uname", null);
        } else {
            receiver.name = null;
        }

        if (!commentJson.isNull("recv_uavatar")) {
            receiver.avatarURL = commentJson.optString("recv_uavatar", null);
        } else {
            receiver.avatarURL = null;
        }

        if (!commentJson.isNull("content")) {
            content = commentJson.optString("content", null);
        } else {
            content = null;
        }
        
        if (!commentJson.isNull("create_time")) {
            createTime = commentJson.optString("create_time", null);
        } else {
            createTime = null;
        }
    }

    public static CommentProfile parse(JSONObject commentJson) {
        if (commentJson == null || commentJson == JSONObject.NULL) {
            return null;
        }

        return new CommentProfile(commentJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these six values in this same order, so both sides must
        // change together.
        dest.writeLong(this.cid);
        dest.writeInt(this.type);
        dest.writeParcelable(this.creator, 0);
        dest.writeParcelable(this.receiver, 0);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
    }

    public static final Parcelable.Creator<CommentProfile> CREATOR = new CommentProfileCreator();

    protected CommentProfile(Parcel in) {
        this.cid = in.readLong();
        this.type = in.readInt();
        this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.receiver = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.content = in.readString();
        this.createTime = in.readString();
    }

}
