/*
 * Holds one search result row and carries it across Android Parcels: writeToParcel stores kind,
 * profile and segmentProfile, and the package-private constructor reads them back in that same
 * order when CommonSearchItemCreator rebuilds the item.
 */
package com.zendarel.ta.biz.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

public class CommonSearchItem implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when unmarshalling, so it must stay
     * public, static and final.
     */
    public static final Parcelable.Creator<CommonSearchItem> CREATOR = new CommonSearchItemCreator();
    public int kind;
    public EntitySimpleProfile profile;
    public SegmentProfile segmentProfile;

    public CommonSearchItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(kind);
        parcel.writeParcelable(profile, 0);
        parcel.writeParcelable(segmentProfile, 0);
    }

    CommonSearchItem(Parcel parcel) {
        kind = parcel.readInt();
        // Reads must follow the write order in writeToParcel; each nested profile is loaded with
        // its own class's loader.
        profile = parcel.readParcelable(EntitySimpleProfile.class.getClassLoader());
        segmentProfile = parcel.readParcelable(SegmentProfile.class.getClassLoader());
    }
}
