package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.pojo.IntValue;

import org.json.JSONObject;

/**
 * A friend: the user plus the memo name from the same JSON object. sortLetters,
 * isSelected, clickable and bindedUIData are list state set by the screens; bindedUIData marks
 * the grid's add/delete cells and is not parcelled.
 */
public class Friend extends UserSimpleProfile implements Parcelable {
    public String memoName;
    public String sortLetters;
    public boolean isSelected;
    public boolean clickable = true;
    public transient IntValue bindedUIData;

    public Friend() {

    }

    protected Friend(JSONObject jsonFriend) {
        super(jsonFriend);
        this.memoName = jsonFriend.isNull("memo_name") ? null : jsonFriend.optString("memo_name", null);
    }

    public static Friend parse(JSONObject jsonFriend) {
        Friend friend;
        if(jsonFriend == null || jsonFriend == JSONObject.NULL) {
            friend = null;
        } else {
            friend = new Friend(jsonFriend);
        }
        return friend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.memoName);
        dest.writeString(this.sortLetters);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
    }

    protected Friend(Parcel in) {
        super(in);
        this.memoName = in.readString();
        this.sortLetters = in.readString();
        this.isSelected = in.readByte() != 0;
        this.clickable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Friend> CREATOR = new FriendCreator();
}
