/*
 * Holds the payload of a refused merge application in EntityMsg: the target entity and an optional
 * message. The target is assembled field by field from flat "target_*" keys in "msg_content"
 * rather than from a nested object, and both go through a Parcel as entity then text.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import org.json.JSONObject;

public class RefuseMergingAppEMsgContent implements Parcelable {

    public EntitySimpleProfile targetEntity;
    public String msgContent;

    public RefuseMergingAppEMsgContent() {
    }

    /**
     * Always creates targetEntity, so after JSON parsing it is never null even when no target keys
     * are present.
     */
    protected RefuseMergingAppEMsgContent(JSONObject json) {
        targetEntity = new EntitySimpleProfile();
        // Numeric target fields default to -1 when their keys are missing.
        targetEntity.eid = json.optLong("target_eid", -1);
        targetEntity.type = json.optInt("target_etype", -1);
        targetEntity.subType = json.optInt("target_sub_etype", -1);
        // Text fields become Java null for a missing key or a JSON null.
        targetEntity.name = !json.isNull("target_ename") ? json.optString("target_ename",null):null;
        targetEntity.avatarURL = !json.isNull("target_eavatar") ? json.optString("target_eavatar",null):null;

        msgContent = !json.isNull("message") ? json.optString("message",null):null;
    }

    public static RefuseMergingAppEMsgContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new RefuseMergingAppEMsgContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(targetEntity, 0);
        dest.writeString(msgContent);
    }

    protected RefuseMergingAppEMsgContent(Parcel source) {
        targetEntity = source.readParcelable(EntitySimpleProfile.class.getClassLoader());
        msgContent = source.readString();
    }

    public static final Parcelable.Creator<RefuseMergingAppEMsgContent> CREATOR = new Parcelable.Creator<RefuseMergingAppEMsgContent>() {

        @Override
        public RefuseMergingAppEMsgContent createFromParcel(Parcel source) {
            return new RefuseMergingAppEMsgContent(source);
        }

        @Override
        public RefuseMergingAppEMsgContent[] newArray(int size) {
            return new RefuseMergingAppEMsgContent[size];
        }
    };

}
