package com.zendarel.ta.net.model.item.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Attachment through its Parcel constructor. newArray only allocates.
 */
final class AttachmentCreator implements Parcelable.Creator<Attachment> {
    @Override
    public Attachment createFromParcel(Parcel source) {
        return new Attachment(source);
    }

    @Override
    public Attachment[] newArray(int size) {
        return new Attachment[size];
    }
}
