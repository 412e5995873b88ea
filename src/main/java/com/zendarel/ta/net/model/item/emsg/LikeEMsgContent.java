/*
 * Holds the payload of a like message in EntityMsg: the liked segment and an optional list of
 * likers. The JSON constructor delegates the list to parseLikers, and the Parcel round trip writes
 * the segment and then the list, so both sides must keep that order.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentContentProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeEMsgContent implements Parcelable {

    public SegmentProfile segment;
    public ArrayList<UserSimpleProfile> likers;

    public LikeEMsgContent() {
    }

    /**
     * Throws JSONException when an element of the "likers" array is not an object.
     */
    protected LikeEMsgContent(JSONObject json) throws JSONException {
        segment = SegmentProfile.parse(json.optJSONObject("seg"));
        // The list is parsed only when "liker_num" is above 0; with 0 or no count, likers stays
        // null even if an array is present.
        if (json.optInt("liker_num", 0) > 0) {
            likers = parseLikers(json.optJSONArray("likers"));
        } else {
            likers = null;
        }
    }

    public static LikeEMsgContent parse(JSONObject json) throws JSONException {
        return json != null && json != JSONObject.NULL ? new LikeEMsgContent(json) : null;
    }

    /**
     * Returns null for an absent array, otherwise a list with one entry per object element; its
     * length follows the array, not "liker_num", so a count of 3 with 2 entries gives 2 likers.
     */
    private static ArrayList<UserSimpleProfile> parseLikers(JSONArray array) throws JSONException {
        ArrayList<UserSimpleProfile> likers = null;
        if (array != null && array != JSONObject.NULL) {
            likers = new ArrayList<UserSimpleProfile>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws rather than skipping when the element is not a JSON object.
                JSONObject item = array.getJSONObject(i);
                if (item != null && item != JSONObject.NULL) {
                    likers.add(UserSimpleProfile.parse(item));
                }
            }
        }
        return likers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(segment, 0);
        // writeList also accepts a null list and marks it so that readArrayList returns null
        // again.
        dest.writeList(likers);
    }

    protected LikeEMsgContent(Parcel source) {
        segment = source.readParcelable(SegmentContentProfile.class.getClassLoader());
        // Yields null when a null list was written, so callers must handle a null likers field
        // after unparceling too.
        likers = source.readArrayList(UserSimpleProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<LikeEMsgContent> CREATOR = new Parcelable.Creator<LikeEMsgContent>() {

        @Override
        public LikeEMsgContent createFromParcel(Parcel source) {
            return new LikeEMsgContent(source);
        }

        @Override
        public LikeEMsgContent[] newArray(int size) {
            return new LikeEMsgContent[size];
        }
    };
}
