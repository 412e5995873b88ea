/*
 * Parcelable creator for LockPatternView.SavedState: createFromParcel rebuilds a state through its
 * Parcel constructor, and newArray allocates an empty typed array of the requested size, each via
 * the helper method below it.
 */
package com.zendarel.ta.biz.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class LockPatternSavedStateCreator implements Parcelable.Creator {
    public LockPatternView.SavedState createFromParcel(Parcel in) {
        return readSavedState(in);
    }

    public LockPatternView.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public LockPatternView.SavedState readSavedState(Parcel in) {
        return new LockPatternView.SavedState(in);
    }

    public LockPatternView.SavedState[] newSavedStateArray(int size) {
        return new LockPatternView.SavedState[size];
    }
}
