/*
 * Holds the summary of what a shake returned: a simple entity profile, a segment profile and an
 * integer offset. Instances come either from a server JSON object through parse, or from a Parcel
 * through CREATOR, which reads the three fields back in the same order writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import org.json.JSONObject;

/**
 * Description: 摇到的物体概要信息
 */
public class ShakenEntitySummary implements Parcelable {

    public EntitySimpleProfile entity;
    public SegmentProfile segment;
    public int segOffset;

    /**
     * Reads the nested objects under "shake_out_entity" and "seg"; optJSONObject yields null when
     * a key is missing or is not an object. segOffset falls back to -1 when "seg_offset" is absent
     * or cannot be read as a number.
     */
    protected ShakenEntitySummary(JSONObject jo) {
        entity = EntitySimpleProfile.parse(jo.optJSONObject("shake_out_entity"));
        segment = SegmentProfile.parse(jo.optJSONObject("seg"));
        segOffset = jo.optInt("seg_offset", -1);
    }

    /**
     * Returns null both for a Java null and for JSONObject.NULL, so a JSON null field does not
     * produce an empty summary.
     */
    public static ShakenEntitySummary parse(JSONObject jo) {
        if (jo != null && jo != JSONObject.NULL) {
            return new ShakenEntitySummary(jo);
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
        // The write order entity, segment, segOffset must match the Parcel constructor below;
        // swapping any two values shifts every later read.
        dest.writeParcelable(this.entity, 0);
        dest.writeParcelable(this.segment, 0);
        dest.writeInt(this.segOffset);
    }

    protected ShakenEntitySummary(Parcel in) {
        this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.segment = in.readParcelable(SegmentProfile.class.getClassLoader());
        this.segOffset = in.readInt();
    }

    public ShakenEntitySummary() {
    }

    public static final Parcelable.Creator<ShakenEntitySummary> CREATOR = new Parcelable
            .Creator<ShakenEntitySummary>() {
        @Override
        public ShakenEntitySummary createFromParcel(Parcel source) {
            return new ShakenEntitySummary(source);
        }

        @Override
        public ShakenEntitySummary[] newArray(int size) {
            return new ShakenEntitySummary[size];
        }
    };
}
