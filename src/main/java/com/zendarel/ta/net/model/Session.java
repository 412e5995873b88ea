package com.zendarel.ta.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login session: the server's session id plus the account and user it belongs to.
 * SessionManager keeps one of these in its cache under the same field names.
 */
public class Session implements Parcelable {
    public String sessionId;
    /**
     * The login account: the mobile number or the third-party uid that was used to log in.
     */
    public String accountId;
    public long uid;
    public String avatarUrl;
    public String uname;
    public int userType;

    public Session(String sessionId, String accountId, long uid) {
        this.sessionId = sessionId;
        this.accountId = accountId;
        this.uid = uid;
    }

    public Session(String sessionId, String accountId, long uid, String avatarUrl, String uname, int userType) {
        this(sessionId, accountId, uid);
        this.avatarUrl = avatarUrl;
        this.uname = uname;
        this.userType = userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.accountId);
        dest.writeLong(this.uid);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.uname);
        dest.writeInt(this.userType);
    }

    protected Session(Parcel in) {
        this.sessionId = in.readString();
        this.accountId = in.readString();
        this.uid = in.readLong();
        this.avatarUrl = in.readString();
        this.uname = in.readString();
        this.userType = in.readInt();
    }

    public static final Parcelable.Creator<Session> CREATOR = new SessionCreator();
}
