package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Counters of a segment, from the "stats" object of a segment summary.
 */
public class SegmentStats implements Parcelable {
    public int likeCount;
    public int commentCount;
    public int transCount;

    public SegmentStats() {

    }

    protected SegmentStats(JSONObject jsonStats) {
        this.likeCount = jsonStats.optInt("like_num", 0);
        this.commentCount = jsonStats.optInt("comment_num", 0);
        this.transCount = jsonStats.optInt("trans_num", 0);
    }

    public static SegmentStats parse(JSONObject jsonStats) {
        SegmentStats stats;
        if(jsonStats == null || jsonStats == JSONObject.NULL) {
            stats = null;
        } else {
            stats = new SegmentStats(jsonStats);
        }
        return stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.transCount);
    }

    protected SegmentStats(Parcel in) {
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.transCount = in.readInt();
    }

    public static final Parcelable.Creator<SegmentStats> CREATOR = new SegmentStatsCreator();
}
