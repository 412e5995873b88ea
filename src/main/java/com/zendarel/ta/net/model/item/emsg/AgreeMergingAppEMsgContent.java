/*
 * Holds the content of a message about an agreed merge, whose only data is the target entity. The
 * entity's keys sit flat in the message object with a target_ prefix, so the constructor builds an
 * EntitySimpleProfile field by field instead of parsing a nested object. In a Parcel the entity is
 * stored as a nested Parcelable.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import org.json.JSONObject;

public class AgreeMergingAppEMsgContent implements Parcelable {

    /**
     * 目标故事总
     */
    public EntitySimpleProfile targetEntity;

    public AgreeMergingAppEMsgContent() {

    }

    /**
     * The profile is created even when every key is missing, leaving eid, type and subType at -1
     * and name and avatarURL null. A parsed object therefore never has a null targetEntity.
     */
    protected AgreeMergingAppEMsgContent(final JSONObject rootObj) {
        targetEntity = new EntitySimpleProfile();
        targetEntity.eid = rootObj.optLong("target_eid", -1);
        targetEntity.type = rootObj.optInt("target_etype", -1);
        targetEntity.subType = rootObj.optInt("target_sub_etype", -1);
        targetEntity.name = !rootObj.isNull("target_ename") ? rootObj.optString("target_ename", null) : null;
        targetEntity.avatarURL = !rootObj.isNull("target_eavatar") ? rootObj.optString("target_eavatar", null) : null;
    }

    public static AgreeMergingAppEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new AgreeMergingAppEMsgContent(rootObj);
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
        // writeParcelable records the class name, which the Parcel constructor resolves with
        // EntitySimpleProfile's class loader.
        dest.writeParcelable(targetEntity, 0);
    }

    protected AgreeMergingAppEMsgContent(Parcel in) {
        targetEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
    }

    public static final Creator<AgreeMergingAppEMsgContent> CREATOR = new Creator<AgreeMergingAppEMsgContent>() {
        @Override
        public AgreeMergingAppEMsgContent createFromParcel(Parcel source) {
            return new AgreeMergingAppEMsgContent(source);
        }

        @Override
        public AgreeMergingAppEMsgContent[] newArray(int size) {
            return new AgreeMergingAppEMsgContent[size];
        }
    };
}
