package com.zendarel.ta.lib.datadroid.util;

import android.os.Parcel;

/**
 * Turns a request (or any value a Parcel can hold) into bytes for the database and back.
 */
public final class RequestSerializer {

    private RequestSerializer() {
    }

    public static byte[] serialize(Object value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Object deserialize(byte[] data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return parcel.readValue(RequestSerializer.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
