/*
 * Describes a user's link to one entity: the entity profile, its creator id, a relationship
 * string, a sequence number, an open flag and an ebranch value, read from one flat JSON object.
 * parse returns null for a null or JSON-null object. Otherwise the JSON constructor passes the
 * whole object to EntitySimpleProfile.parse, then reads the remaining keys with defaults. The
 * Parcel constructor reads entity, createUid, relationship, seqNo and isOpen in the order
 * writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户相关实体 vo
 */
public class UserRelatedEntityProfile implements Parcelable, Serializable {

    /**
     * 实体简介
     */
    public EntitySimpleProfile entity;
    /**
     * 创建人id
     */
    public long createUid;
    /**
     * 关系
     */
    public String relationship;
    /**
     * 用户拾取该实体的时间
     */
    public long seqNo;
    /**
     * true 激活状态 false 取消关注
     */
    public boolean isOpen;

    public int ebranch;

    public boolean has_update = false;

    public UserRelatedEntityProfile() {

    }

    protected UserRelatedEntityProfile(JSONObject jsonUserRelatedEntity) {
        this.entity = EntitySimpleProfile.parse(jsonUserRelatedEntity);
        // Defaults for absent keys are -1 for euid and seq_num, false for is_open and 0 for
        // ebranch. A missing or JSON-null relationship gives null.
        this.createUid = jsonUserRelatedEntity.optLong("euid", -1);
        this.relationship = jsonUserRelatedEntity.isNull("relationship") ? null :
                jsonUserRelatedEntity.optString("relationship", null);
        this.seqNo = jsonUserRelatedEntity.optLong("seq_num", -1);
        this.isOpen = jsonUserRelatedEntity.optInt("is_open", 0) != 0;
        this.ebranch = jsonUserRelatedEntity.optInt("ebranch", 0);
    }

    public static UserRelatedEntityProfile parse(JSONObject jsonUserRelatedEntity) {
        UserRelatedEntityProfile userRelatedEntityProfile;
        if (jsonUserRelatedEntity == null || jsonUserRelatedEntity == JSONObject.NULL) {
            userRelatedEntityProfile = null;
        } else {
            userRelatedEntityProfile = new UserRelatedEntityProfile(jsonUserRelatedEntity);
        }
        return userRelatedEntityProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entity, 0);
        dest.writeLong(this.createUid);
        dest.writeString(this.relationship);
        dest.writeLong(this.seqNo);
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
    }

    protected UserRelatedEntityProfile(Parcel in) {
        this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.createUid = in.readLong();
        this.relationship = in.readString();
        this.seqNo = in.readLong();
        this.isOpen = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserRelatedEntityProfile> CREATOR = new UserRelatedEntityProfileCreator();

    /**
     * Holds the visibility codes 1 to 3 for a related entity; no code 0 is defined.
     */
    public static final class UserRelateEntityVisibleType {

        /**
         * 用户可以看到, 实体被开放
         */
        public static final int PUBLIC = 3;

        /**
         * 用户看不到实体的信息
         */
        public static final int PRIVATE = 1;

        /** 用户可以看到，但用户必须是实体被开放列表中的用户才能够继续访问 */
        public static final int SPECIAL = 2;
    }
}
