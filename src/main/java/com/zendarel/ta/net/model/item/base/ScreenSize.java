package com.zendarel.ta.net.model.item.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A screen size in pixels, as listed by DeviceAdaptions ("WxH" strings).
 */
public class ScreenSize implements Parcelable {
    public int width;
    public int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ScreenSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<ScreenSize> CREATOR = new ScreenSizeCreator();
}
