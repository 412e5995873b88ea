/*
 * Parses a theme from a JSON object with id and name keys into the fields inherited from
 * BaseTheme, and passes it between components as a Parcelable. parse screens out null and
 * JSON-null input before the JSON constructor runs.
 */
package com.zendarel.ta.net.model.item.image;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TreeTheme extends BaseTheme implements Parcelable {

    public TreeTheme() {
    }

    protected TreeTheme(JSONObject json) {
        super();
        // isNull is true both for a missing key and for a JSON null. Either case leaves the field
        // null rather than holding some text.
        id = !json.isNull("id") ? json.optString("id", null) : null;
        name = !json.isNull("name") ? json.optString("name", null) : null;
    }

    public static TreeTheme parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new TreeTheme(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before name, and the Parcel constructor reads them in the same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected TreeTheme(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TreeTheme> CREATOR = new Parcelable.Creator<TreeTheme>() {
        public TreeTheme createFromParcel(Parcel source) {
            return new TreeTheme(source);
        }

        public TreeTheme[] newArray(int size) {
            return new TreeTheme[size];
        }
    };

}
