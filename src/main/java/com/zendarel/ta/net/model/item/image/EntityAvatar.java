/*
 * Builds an entity avatar from JSON, made of an image type, a subtype and a list of avatar URLs,
 * and moves it across Android parcels. parse rejects a null or JSON-null object before the JSON
 * constructor reads the keys etype, sub_etype and urls. Missing numeric keys become -1, and a
 * missing urls array leaves the list null. Parcel writes and reads follow the order type, subType,
 * urls.
 */
package com.zendarel.ta.net.model.item.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 实体头像 */
public class EntityAvatar implements Parcelable {

    /** 图片类别 */
    public int type;
    /** 子类型 */
    public int subType;
    /** 头像地址列表 */
    public ArrayList<String> urls;

    public EntityAvatar() {
    }

    protected EntityAvatar(JSONObject json) {
        super();
        // -1 marks an absent or non-numeric type, and the same fallback applies to sub_etype.
        type = json.optInt("etype", -1);
        subType = json.optInt("sub_etype", -1);
        urls = parseURLs(json.optJSONArray("urls"));
    }

    public static EntityAvatar parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new EntityAvatar(json) : null;
    }

    /**
     * Copies entries in order and skips JSON nulls, so ["a", null, "b"] becomes ["a", "b"].
     * Returns null when the array itself is missing.
     */
    private static ArrayList<String> parseURLs(JSONArray array) {
        if (array != null && array != JSONObject.NULL) {
            ArrayList<String> urls = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                String urlItem = null;
                if (!array.isNull(i)) {
                    urlItem = array.optString(i, null);
                }
                if (urlItem != null) {
                    urls.add(urlItem);
                }
            }
            return urls;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.subType);
        dest.writeList(this.urls);
    }

    protected EntityAvatar(Parcel in) {
        this.type = in.readInt();
        this.subType = in.readInt();
        // Reads back the list stored by writeList. A list that was null when written comes back
        // null.
        this.urls = in.readArrayList(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<EntityAvatar> CREATOR = new Parcelable.Creator<EntityAvatar>() {
        public EntityAvatar createFromParcel(Parcel source) {
            return new EntityAvatar(source);
        }

        public EntityAvatar[] newArray(int size) {
            return new EntityAvatar[size];
        }
    };

}
