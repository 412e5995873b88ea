/*
 * Represents a published item with its rsid, the list of users who found it, and a segment
 * profile. The JSON path parses "found_users" through parseFounders and may throw JSONException
 * when an element is not an object. The Parcel path stores the founders with writeList and
 * restores them with readArrayList, using the UserSimpleProfile class loader.
 */
package com.zendarel.ta.net.model.item.entity.hidden;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedHidden implements Parcelable {

    public long rsid;
    public ArrayList<UserSimpleProfile> founders;
    public SegmentProfile segment;

    protected PublishedHidden(JSONObject json) throws JSONException {
        rsid = json.optLong("rsid", -1);
        // A missing "found_users" gives a null list, not an empty one, so readers of founders must
        // handle both cases.
        founders = parseFounders(json.optJSONArray("found_users"));
        segment = SegmentProfile.parse(json.optJSONObject("seg"));
    }

    public static PublishedHidden parse(JSONObject json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        else return new PublishedHidden(json);
    }

    /**
     * Presizes the list to the array length and adds one parsed profile for each object element;
     * an empty array yields an empty list.
     */
    private static ArrayList<UserSimpleProfile> parseFounders(JSONArray array) throws
            JSONException {
        if (array == null || array == JSONObject.NULL) return null;
        ArrayList<UserSimpleProfile> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and that aborts
            // the whole parse.
            JSONObject json = array.getJSONObject(i);
            if (json != null && json != JSONObject.NULL)
                list.add(UserSimpleProfile.parse(json));
        }
        return list;
    }

    public PublishedHidden() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rsid);
        // writeList records each element together with its type, so readArrayList needs the class
        // loader to rebuild the UserSimpleProfile items; a null list comes back as null.
        dest.writeList(this.founders);
        dest.writeParcelable(this.segment, 0);
    }

    protected PublishedHidden(Parcel in) {
        this.rsid = in.readLong();
        this.founders = in.readArrayList(UserSimpleProfile.class.getClassLoader());
        this.segment = in.readParcelable(SegmentProfile.class.getClassLoader());
    }

    public static final Creator<PublishedHidden> CREATOR = new Creator<PublishedHidden>() {
        @Override
        public PublishedHidden createFromParcel(Parcel source) {
            return new PublishedHidden(source);
        }

        @Override
        public PublishedHidden[] newArray(int size) {
            return new PublishedHidden[size];
        }
    };
}
