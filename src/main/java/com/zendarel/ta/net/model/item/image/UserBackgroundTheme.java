/*
 * Parses a user background theme from the id and name keys of a JSON object into the inherited
 * BaseTheme fields, and carries it across parcels. A null or JSON-null object makes parse return
 * null without calling the constructor.
 */
package com.zendarel.ta.net.model.item.image;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserBackgroundTheme extends BaseTheme implements Parcelable {

    public UserBackgroundTheme() {
    }

    protected UserBackgroundTheme(JSONObject json) {
        super();
        // A key that is absent or set to JSON null gives a null field, because isNull covers both
        // cases.
        id = !json.isNull("id") ? json.optString("id", null) : null;
        name = !json.isNull("name") ? json.optString("name", null) : null;
    }

    public static UserBackgroundTheme parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new UserBackgroundTheme(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then name, must match the read order in the Parcel constructor
        // below.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected UserBackgroundTheme(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Creator<UserBackgroundTheme> CREATOR = new Creator<UserBackgroundTheme>() {
        public UserBackgroundTheme createFromParcel(Parcel source) {
            return new UserBackgroundTheme(source);
        }

        public UserBackgroundTheme[] newArray(int size) {
            return new UserBackgroundTheme[size];
        }
    };

}
