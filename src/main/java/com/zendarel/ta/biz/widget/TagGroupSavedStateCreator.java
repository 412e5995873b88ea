/*
 * Parcelable creator for TagGroup.SavedState: createFromParcel delegates to the Parcel constructor
 * through readSavedState, and newArray allocates an empty typed array of the given size.
 */
package com.zendarel.ta.biz.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class TagGroupSavedStateCreator implements Parcelable.Creator {
    public TagGroup.SavedState createFromParcel(Parcel in) {
        return readSavedState(in);
    }

    public TagGroup.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public TagGroup.SavedState readSavedState(Parcel in) {
        return new TagGroup.SavedState(in);
    }

    public TagGroup.SavedState[] newSavedStateArray(int size) {
        return new TagGroup.SavedState[size];
    }
}
