/*
 * Turns one scan-result JSON object into an entity profile, its creator profile and an optional
 * list of hidden segments, and carries all three across Android parcels. parse is the entry point.
 * It returns null for a null or JSON-null input; otherwise the JSON constructor reads the entity
 * and the creator from the same flat object. writeToParcel and the Parcel constructor must keep
 * the same field order, and ScannedEntityCreator rebuilds instances through the Parcel
 * constructor.
 */
package com.zendarel.ta.net.model.item.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannedEntity implements Parcelable {
    public EntitySimpleProfile entity;
    public UserSimpleProfile creator;

    public ArrayList<SegmentProfile> hiddenSegments;

    public ScannedEntity() {

    }

    protected ScannedEntity(JSONObject jsonScannedEntity) {
        this.entity = EntitySimpleProfile.parse(jsonScannedEntity);
        this.creator = UserSimpleProfile.parse(jsonScannedEntity);
        int total = jsonScannedEntity.optInt("total_num", 0);
        // The items array is read only when total_num is positive. When total_num is missing, 0 or
        // negative, hiddenSegments stays null even if items is present.
        if(total > 0) {
            this.hiddenSegments = parseHiddenSegments(jsonScannedEntity.optJSONArray("items"));
        }
    }

    public static ScannedEntity parse(JSONObject jsonScannedEntity) {
        ScannedEntity scannedEntity;
        if(jsonScannedEntity == null || jsonScannedEntity == JSONObject.NULL) {
            scannedEntity = null;
        } else {
            scannedEntity = new ScannedEntity(jsonScannedEntity);
        }
        return scannedEntity;
    }

    /**
     * A missing array gives null, not an empty list. The list's capacity is the array length, and
     * elements that are not JSON objects make optJSONObject return null and are skipped. For
     * example, three elements of which one is a string yield a two-item list.
     */
    private static ArrayList<SegmentProfile> parseHiddenSegments(JSONArray jsonHiddenSegments) {
        ArrayList<SegmentProfile> hiddenSegments;
        if(jsonHiddenSegments == null || jsonHiddenSegments == JSONObject.NULL) {
            hiddenSegments = null;
        } else {
            hiddenSegments = new ArrayList<SegmentProfile>(jsonHiddenSegments.length());
            for(int i = 0; i < jsonHiddenSegments.length(); i++) {
                JSONObject jsonSegment = jsonHiddenSegments.optJSONObject(i);
                if(jsonSegment != null && jsonSegment != JSONObject.NULL) {
                    hiddenSegments.add(SegmentProfile.parse(jsonSegment));
                }
            }
        }
        return hiddenSegments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entity, 0);
        dest.writeParcelable(this.creator, 0);
        dest.writeList(this.hiddenSegments);
    }

    protected ScannedEntity(Parcel in) {
        this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.hiddenSegments = in.readArrayList(SegmentProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<ScannedEntity> CREATOR = new ScannedEntityCreator();
}
