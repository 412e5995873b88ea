/*
 * Holds five privacy switches for a user, read from JSON integer flags and carried across Android
 * parcels as one byte each. parse returns null for a null or JSON-null object. Otherwise the JSON
 * constructor sets each switch to true exactly when its integer is nonzero. writeToParcel and the
 * Parcel constructor handle the five bytes in one fixed order, so a new switch must take the same
 * position on both sides.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserPrivateSetting implements Parcelable {
    /**
     * 非好友是否可以通过联系方式验证来添加；
     */
    public boolean friendVerifiable;
    /**
     * 非好友是否可以访问我的播客及播客列表；
     */
    public boolean unFriendVisitable;

    /**
     * 是否屏蔽非好友私信
     */
    public boolean unfriendMsgBlocked;

    /**
     * 是否接受相关实体的更新通知；
     */
    public boolean entityNotifiable;
    /**
     * 是否允许私有实体被关注；
     */
    public boolean entityFollowed;

    protected UserPrivateSetting(JSONObject jsonUserPrivateSetting) {
        // optInt without a fallback returns 0 for a missing or non-numeric key, so an absent flag
        // reads as false.
        this.friendVerifiable = jsonUserPrivateSetting.optInt("friend_verifiable") != 0;
        // unFriendVisitable is backed by the world_visible key, not by a key matching its own
        // name.
        this.unFriendVisitable = jsonUserPrivateSetting.optInt("world_visible") != 0;
        this.unfriendMsgBlocked = jsonUserPrivateSetting.optInt("unfriend_msg_blocked") != 0;
        this.entityNotifiable = jsonUserPrivateSetting.optInt("entity_notifiable") != 0;
        this.entityFollowed = jsonUserPrivateSetting.optInt("entity_followed") != 0;
    }

    public static UserPrivateSetting parse(JSONObject jsonUserPrivateSetting) {
        UserPrivateSetting userPrivateSetting;
        if(jsonUserPrivateSetting == null || jsonUserPrivateSetting == JSONObject.NULL) {
            userPrivateSetting = null;
        } else {
            userPrivateSetting = new UserPrivateSetting(jsonUserPrivateSetting);
        }
        return userPrivateSetting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.friendVerifiable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unFriendVisitable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unfriendMsgBlocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.entityNotifiable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.entityFollowed ? (byte) 1 : (byte) 0);
    }

    public UserPrivateSetting() {
    }

    protected UserPrivateSetting(Parcel in) {
        this.friendVerifiable = in.readByte() != 0;
        this.unFriendVisitable = in.readByte() != 0;
        this.unfriendMsgBlocked = in.readByte() != 0;
        this.entityNotifiable = in.readByte() != 0;
        this.entityFollowed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserPrivateSetting> CREATOR = new UserPrivateSettingCreator();
}
