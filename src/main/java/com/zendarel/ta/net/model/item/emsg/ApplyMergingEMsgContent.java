/*
 * Holds the content of a merge request: the requesting entity and the request message. The
 * entity's fields arrive flat with an applicant_ prefix, so the constructor fills a new
 * EntitySimpleProfile from them. A Parcel holds the entity first and the message second, matching
 * the read order.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import org.json.JSONObject;

public class ApplyMergingEMsgContent implements Parcelable {

    /**
     * 请求合并的故事
     */
    public EntitySimpleProfile applyEntity;

    /**
     * 请求合并的理由
     */
    public String msgContent;

    public ApplyMergingEMsgContent() {

    }

    /**
     * A missing id, type or sub type gives -1, and a missing or JSON-null name or avatar gives
     * null. The profile itself is created in every case.
     */
    protected ApplyMergingEMsgContent(final JSONObject rootObj) {
        applyEntity = new EntitySimpleProfile();
        applyEntity.eid = rootObj.optLong("applicant_eid", -1);
        applyEntity.type = rootObj.optInt("applicant_etype", -1);
        applyEntity.subType = rootObj.optInt("applicant_sub_etype", -1);
        applyEntity.name = !rootObj.isNull("applicant_ename") ? rootObj.optString("applicant_ename", null) : null;
        applyEntity.avatarURL = !rootObj.isNull("applicant_eavatar") ? rootObj.optString("applicant_eavatar", null) : null;

        // The reason comes from the message key. Without the isNull check, a JSON null would
        // become the text "null".
        msgContent = !rootObj.isNull("message") ? rootObj.optString("message", null) : null;
    }

    public static ApplyMergingEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new ApplyMergingEMsgContent(rootObj);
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
        dest.writeParcelable(applyEntity, 0);
        dest.writeString(msgContent);
    }

    protected ApplyMergingEMsgContent(Parcel in) {
        // The entity is read with its own class loader so the class name that writeParcelable
        // stored can be resolved.
        applyEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        msgContent = in.readString();
    }

    public static final Creator<ApplyMergingEMsgContent> CREATOR = new Creator<ApplyMergingEMsgContent>() {
        @Override
        public ApplyMergingEMsgContent createFromParcel(Parcel source) {
            return new ApplyMergingEMsgContent(source);
        }

        @Override
        public ApplyMergingEMsgContent[] newArray(int size) {
            return new ApplyMergingEMsgContent[size];
        }
    };
}
