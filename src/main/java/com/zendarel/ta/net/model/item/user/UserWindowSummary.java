/*
 * Summarises a user: the user's profile, a recommendation text, an entity count and a list of
 * entity profiles parsed from JSON, plus a Friend that is written to and read from parcels. parse
 * returns null for a null or JSON-null object. Otherwise the JSON constructor reads the profile
 * from the whole object and builds the list through parseEntities. writeToParcel and the Parcel
 * constructor handle user, text, count, list and friend in one fixed order that both must keep.
 */
package com.zendarel.ta.net.model.item.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWindowSummary implements Parcelable {
    public UserSimpleProfile user;
    public String recommendDesc;
    public long entityCount;
    public ArrayList<EntitySimpleProfile> entities;
    public Friend friend;

    public UserWindowSummary() {

    }

    protected UserWindowSummary(JSONObject jsonUserWindowSummary) {
        this.user = UserSimpleProfile.parse(jsonUserWindowSummary);
        this.recommendDesc = jsonUserWindowSummary.isNull("recommend_desc") ? null : jsonUserWindowSummary.optString("recommend_desc", null);
        // entityCount comes from entity_num on its own, not from the list, so it can differ from
        // entities.size(). A missing key gives 0.
        this.entityCount = jsonUserWindowSummary.optInt("entity_num", 0);
        this.entities = parseEntities(jsonUserWindowSummary.optJSONArray("entity_list"));
    }

    public static UserWindowSummary parse(JSONObject jsonUserWindowSummary) {
        UserWindowSummary userWindowSummary;
        if(jsonUserWindowSummary == null || jsonUserWindowSummary == JSONObject.NULL) {
            userWindowSummary = null;
        } else {
            userWindowSummary = new UserWindowSummary(jsonUserWindowSummary);
        }
        return userWindowSummary;
    }

    /**
     * A missing entity_list gives null. Capacity is set to the full array length, and elements
     * that are not JSON objects are skipped, so an array of four elements with one number yields
     * three profiles.
     */
    private static ArrayList<EntitySimpleProfile> parseEntities(JSONArray jsonArrayEntities) {
        ArrayList<EntitySimpleProfile> entities;
        if(jsonArrayEntities == null || jsonArrayEntities == JSONObject.NULL) {
            entities = null;
        } else {
            entities = new ArrayList<EntitySimpleProfile>(jsonArrayEntities.length());
            for(int i = 0; i < jsonArrayEntities.length(); i++) {
                JSONObject jsonEntity = jsonArrayEntities.optJSONObject(i);
                if(jsonEntity != null && jsonEntity != JSONObject.NULL) {
                    entities.add(EntitySimpleProfile.parse(jsonEntity));
                }
            }
        }
        return entities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.recommendDesc);
        dest.writeLong(this.entityCount);
        dest.writeList(this.entities);
        dest.writeParcelable(this.friend, 0);
    }

    protected UserWindowSummary(Parcel in) {
        this.user = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.recommendDesc = in.readString();
        this.entityCount = in.readLong();
        this.entities = in.readArrayList(EntitySimpleProfile.class.getClassLoader());
        this.friend = in.readParcelable(Friend.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserWindowSummary> CREATOR = new UserWindowSummaryCreator();
}
