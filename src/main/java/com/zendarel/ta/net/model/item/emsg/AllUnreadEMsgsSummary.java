/*
 * Summarizes all unread messages: the number of entities, the number of unread messages, and
 * details of the latest one. The server sends it as one flat JSON object, so the constructor
 * splits the latest_ keys into a hand-built EntitySimpleProfile and UserSimpleProfile. The Parcel
 * path writes the counts, both profiles, then the type, digest and time, and the Parcel
 * constructor reads them back in exactly that order.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class AllUnreadEMsgsSummary implements Parcelable {


    /**
     * 故事总数
     */
    public int entityCount;

    /**
     * 未读消息总数
     */
    public int unreadEMsgCount;

    /**
     * 最新未读消息所属的故事
     */
    public EntitySimpleProfile latestEntity;

    /**
     * 最新未读消息的发送人
     */
    public UserSimpleProfile latestSender;

    /**
     * 最新未读消息类型
     */
    public int latestEMsgType;

    /**
     * 最新未读消息摘要
     */
    public String latestEMsgDigest;

    /**
     * 最新未读消息的创建时间
     */
    public String latestCreateTime;

    public AllUnreadEMsgsSummary() {

    }

    /**
     * Missing counts default to 0, and missing ids or a missing message type default to -1.
     * Strings fall back to null when absent or JSON null.
     */
    protected AllUnreadEMsgsSummary(final JSONObject rootObj) {
        entityCount = rootObj.optInt("enum", 0);
        unreadEMsgCount = rootObj.optInt("unreadn", 0);

        // Only eid, name and avatarURL are filled; the entity's other fields keep whatever
        // EntitySimpleProfile's constructor leaves. Both profiles are always created, so they are
        // not null after JSON parsing even when all latest_ keys are missing.
        latestEntity = new EntitySimpleProfile();
        latestEntity.eid = rootObj.optLong("latest_eid", -1);
        latestEntity.name = !rootObj.isNull("latest_ename") ? rootObj.optString("latest_ename", null) : null;
        latestEntity.avatarURL = !rootObj.isNull("latest_eavatar") ? rootObj.optString("latest_eavatar", null) : null;

        latestSender = new UserSimpleProfile();
        latestSender.uid = rootObj.optLong("latest_uid", -1);
        latestSender.name = !rootObj.isNull("latest_uname") ? rootObj.optString("latest_uname", null) : null;
        latestSender.avatarURL = !rootObj.isNull("latest_uavatar") ? rootObj.optString("latest_uavatar", null) : null;

        latestEMsgType = rootObj.optInt("latest_msg_type", -1);
        latestEMsgDigest = !rootObj.isNull("latest_msg_digest") ? rootObj.optString("latest_msg_digest", null) : null;
        // The time stays as the raw server string; nothing here parses it.
        latestCreateTime = !rootObj.isNull("latest_time") ? rootObj.optString("latest_time", null) : null;
    }

    public static AllUnreadEMsgsSummary parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new AllUnreadEMsgsSummary(rootObj);
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(entityCount);
        dest.writeInt(unreadEMsgCount);

        // Both profiles go in as nested Parcelables, each prefixed with its class name, and are
        // read back with their own class loaders.
        dest.writeParcelable(latestEntity, 0);
        dest.writeParcelable(latestSender, 0);

        dest.writeInt(latestEMsgType);
        dest.writeString(latestEMsgDigest);
        dest.writeString(latestCreateTime);
    }

    protected AllUnreadEMsgsSummary(Parcel in) {
        entityCount = in.readInt();
        unreadEMsgCount = in.readInt();

        latestEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        latestSender = in.readParcelable(UserSimpleProfile.class.getClassLoader());

        latestEMsgType = in.readInt();
        latestEMsgDigest = in.readString();
        latestCreateTime = in.readString();
    }

    public static final Creator<AllUnreadEMsgsSummary> CREATOR = new Creator<AllUnreadEMsgsSummary>() {
        @Override
        public AllUnreadEMsgsSummary createFromParcel(Parcel source) {
            return new AllUnreadEMsgsSummary(source);
        }

        @Override
        public AllUnreadEMsgsSummary[] newArray(int size) {
            return new AllUnreadEMsgsSummary[size];
        }
    };
}
