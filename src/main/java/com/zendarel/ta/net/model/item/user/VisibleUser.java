/*
 * Extends UserSimpleProfile with an identity type code read from the identity key, which is 0 when
 * absent. The superclass constructor parses the same JSON object first. Parcel writing and reading
 * likewise handle the superclass fields first and the int last, and both sides must keep that
 * order. parse returns null for a null or JSON-null object.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VisibleUser extends UserSimpleProfile implements Parcelable {
    public int identityType;

    public VisibleUser() {

    }

    protected VisibleUser(JSONObject jsonVisibleUser) {
        super(jsonVisibleUser);
        this.identityType = jsonVisibleUser.optInt("identity", 0);
    }

    public static VisibleUser parse(JSONObject jsonVisibleUser) {
        VisibleUser visibleUser;
        if(jsonVisibleUser == null || jsonVisibleUser == JSONObject.NULL) {
            visibleUser = null;
        } else {
            visibleUser = new VisibleUser(jsonVisibleUser);
        }
        return visibleUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.identityType);
    }

    protected VisibleUser(Parcel in) {
        super(in);
        this.identityType = in.readInt();
    }

    public static final Parcelable.Creator<VisibleUser> CREATOR = new VisibleUserCreator();
}
