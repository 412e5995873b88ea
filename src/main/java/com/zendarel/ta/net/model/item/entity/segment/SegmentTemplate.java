/*
 * Pairs a template id with its content, built from server JSON, from a Parcel, or directly from
 * the two values. The Parcel constructor reads id then content, matching the write order.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SegmentTemplate implements Parcelable, Serializable {
    public String id;
    public String content;

    public SegmentTemplate() {
    }

    public SegmentTemplate(String id, String content) {
        this.id = id;
        this.content = content;
    }

    protected SegmentTemplate(JSONObject json) {
        // The id falls back to "default" when the key is missing, JSON null or an empty string, so
        // a parsed template never has an empty id. content instead stays null when absent.
        id = json.isNull("id") ? "default" : json.optString("id", "default");
        if (TextUtils.isEmpty(id)) {
            id = "default";
        }
        content = json.isNull("content") ? null : json.optString("content", null);
    }

    /**
     * Returns null for a Java null or JSONObject.NULL input instead of building an empty template.
     */
    public static SegmentTemplate parse(JSONObject json) {
        return (json == null || json == JSONObject.NULL) ? null :
                new SegmentTemplate(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
    }

    protected SegmentTemplate(Parcel in) {
        id = in.readString();
        content = in.readString();
    }

    public static final Creator<SegmentTemplate> CREATOR = new Creator<SegmentTemplate>() {
        @Override
        public SegmentTemplate createFromParcel(Parcel source) {
            return new SegmentTemplate(source);
        }

        @Override
        public SegmentTemplate[] newArray(int size) {
            return new SegmentTemplate[size];
        }
    };
}
