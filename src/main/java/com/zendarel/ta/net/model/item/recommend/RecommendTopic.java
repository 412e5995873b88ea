/*
 * Describes one recommended topic: board id, topic id, topic text and avatar URL, parsed from JSON
 * and sent through parcels. The JSON constructor fills only tid, name and avatarURL. boardId is
 * not read from JSON and stays 0 until it is set from outside, but it is still parcelled.
 */
package com.zendarel.ta.net.model.item.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RecommendTopic implements Parcelable {
    
    /**板块ID*/
    public int boardId;
    /** 主题ID */
    public long tid;
    /** 话题 */
    public String name;
    /** 图像URL, 无头像返回 空 */
    public String avatarURL;

    public RecommendTopic() {
    }

    protected RecommendTopic(JSONObject json) {
        super();
        // -1 stands for a missing or non-numeric tid.
        tid = json.optLong("tid", -1);
        name = !json.isNull("topic") ? json.optString("topic", null) : null;
        avatarURL = !json.isNull("tavatar") ? json.optString("tavatar", null) : null;
    }

    public static RecommendTopic parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new RecommendTopic(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // boardId comes first in the parcel, followed by tid, name and avatarURL, which is the
        // same order the Parcel constructor reads.
        dest.writeInt(this.boardId);
        dest.writeLong(this.tid);
        dest.writeString(this.name);
        dest.writeString(this.avatarURL);
    }

    protected RecommendTopic(Parcel in) {
        this.boardId = in.readInt();
        this.tid = in.readLong();
        this.name = in.readString();
        this.avatarURL = in.readString();
    }

    public static final Parcelable.Creator<RecommendTopic> CREATOR = new Parcelable.Creator<RecommendTopic>() {
        public RecommendTopic createFromParcel(Parcel source) {
            return new RecommendTopic(source);
        }

        public RecommendTopic[] newArray(int size) {
            return new RecommendTopic[size];
        }
    };
}
