/*
 * Holds one login account of a user, built either from a server JSON object through parse or from
 * a Parcel through CREATOR. The JSON path reads the uid, the login name and the main flag from the
 * object, while the account type comes from the caller. writeToParcel and the Parcel constructor
 * must keep the same field order: uid, account, type, flag.
 */
package com.zendarel.ta.net.model.item.account;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LoginAccount implements Parcelable {

    /**
     * Values a caller passes as the type argument of parse; the JSON object itself carries no
     * type.
     */
    public static final class Type {

        public static final int MOBILE = 1;

        public static final int WEIBO = 2;

        public static final int QQ = 3;

        public static final int DOUBAN = 4;

        public static final int WEIXIN = 5;

    }

    /**
     * 用户ID
     */
    public long uid;

    /**
     * 创建帐号时的登录帐号
     */
    public String account;

    /**
     * 帐号类型
     */
    public int type;

    /**
     * 是否为主帐号
     */
    public boolean isMain;

    public LoginAccount() {

    }

    /**
     * A missing uid gives -1, and a missing or JSON-null login_acct gives null. Any nonzero
     * is_main counts as main, so an absent key gives false.
     */
    protected LoginAccount(final JSONObject rootObj, final int type) {
        uid = rootObj.optLong("uid", -1);
        account = !rootObj.isNull("login_acct") ? rootObj.optString("login_acct", null) : null;
        this.type = type;
        isMain = rootObj.optInt("is_main", 0) != 0;
    }

    public static LoginAccount parse(final JSONObject rootObj, final int type) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new LoginAccount(rootObj, type);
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
        dest.writeLong(uid);
        dest.writeString(account);
        dest.writeInt(type);
        // The flag travels as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(isMain ? (byte) 1 : (byte) 0);
    }

    protected LoginAccount(Parcel in) {
        uid = in.readLong();
        account = in.readString();
        type = in.readInt();
        isMain = in.readByte() != 0;
    }

    public static final Creator<LoginAccount> CREATOR = new Creator<LoginAccount>() {
        @Override
        public LoginAccount createFromParcel(Parcel source) {
            return new LoginAccount(source);
        }

        @Override
        public LoginAccount[] newArray(int size) {
            return new LoginAccount[size];
        }
    };
}
