/*
 * Summarizes message activity for one entity: its unread message count plus the sender, type,
 * digest and time of the latest message, read from one flat JSON object or restored from a Parcel.
 * Unlike EntityMsg, it parses no type-specific payload and throws no JSONException.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

/**
 * active of entity message
 */
public class EntityMsgActive implements Parcelable {

    public EntitySimpleProfile entity;
    public int unreadEMsgCount;
    public UserSimpleProfile latestSender;
    public int latestEMsgType;
    public String latestEMsgDigest;
    public String latestCreateTime;

    public EntityMsgActive() {
    }

    /**
     * Entity and latest sender are both parsed from the same top-level object.
     */
    protected EntityMsgActive(JSONObject json) {
        entity = EntitySimpleProfile.parse(json);
        // Defaults to 0 when "unreadn" is absent or not a number.
        unreadEMsgCount = json.optInt("unreadn", 0);
        latestSender = UserSimpleProfile.parse(json);
        // Uses the same codes as EntityMsg.Type, with -1 when absent.
        latestEMsgType = json.optInt("msg_type", -1);
        // The isNull check turns both a missing key and a JSON null into Java null.
        latestEMsgDigest = !json.isNull("msg_digest") ? json.optString("msg_digest", null) : null;
        latestCreateTime = !json.isNull("time") ? json.optString("time", null) : null;
    }

    public static EntityMsgActive parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new EntityMsgActive(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(entity, 0);
        dest.writeInt(unreadEMsgCount);
        dest.writeParcelable(latestSender, 0);
        dest.writeInt(latestEMsgType);
        dest.writeString(latestEMsgDigest);
        dest.writeString(latestCreateTime);
    }

    /**
     * Mirrors writeToParcel field by field; reordering either side breaks restoration.
     */
    protected EntityMsgActive(Parcel source) {
        entity = source.readParcelable(EntitySimpleProfile.class.getClassLoader());
        unreadEMsgCount = source.readInt();
        latestSender = source.readParcelable(UserSimpleProfile.class.getClassLoader());
        latestEMsgType = source.readInt();
        latestEMsgDigest = source.readString();
        latestCreateTime = source.readString();
    }

    public static final Parcelable.Creator<EntityMsgActive> CREATOR = new Parcelable.Creator<EntityMsgActive>() {
        @Override
        public EntityMsgActive createFromParcel(Parcel source) {
            return new EntityMsgActive(source);
        }

        @Override
        public EntityMsgActive[] newArray(int size) {
            return new EntityMsgActive[size];
        }
    };
}
