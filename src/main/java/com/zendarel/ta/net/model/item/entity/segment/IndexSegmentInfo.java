/*
 * Pairs a SegmentSummary with one value of segmentShowType. The constructor sets both public
 * fields.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexSegmentInfo implements Parcelable{

    public enum segmentShowType {
        /**
         * TYPE_COUNT is last, so its ordinal, 9, equals the number of values listed before it.
         */
        TYPE_SINGLE_TEXT, TYPE_SINGLE_IMAGE,TYPE_SINGLE_AUDIO, TYPE_TEXT_IMAGE, TYPE_TEXT_AUDIO, TYPE_IMAGE_AUDIO, TYPE_ALL, TYPE_GUIDE, TYPE_EMPTY_GUIDE, TYPE_COUNT
    }
    
    public SegmentSummary segmentSummary;
    public segmentShowType segmentType;
    

    public IndexSegmentInfo(SegmentSummary summary, segmentShowType type) {
        this.segmentSummary = summary;
        this.segmentType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
    }
}
