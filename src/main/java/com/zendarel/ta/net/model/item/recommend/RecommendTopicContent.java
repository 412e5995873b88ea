/*
 * Wraps one piece of recommended topic content whose concrete type depends on a content_type code.
 * The JSON constructor reads the code and, for segment and entity codes, parses the content object
 * with SegmentProfile.parse; other codes leave content null. tid is not read from JSON here and
 * stays 0 unless it is set later. The object crosses parcels as tid, then the type code, then the
 * content with its class name.
 */
package com.zendarel.ta.net.model.item.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import org.json.JSONObject;

/** 推荐主题内容 */
public class RecommendTopicContent implements Parcelable {

    /**
     * Codes that the JSON constructor matches against content_type.
     */
    public static final class ContentType {

        /**片段*/
        public static final int SEGMENT = 1;
        /**关系*/
        public static final int RELATION = 2;
        /**实体*/
        public static final int ENTITY = 3;
        public static final int E_OWN_REQUEST = 1;
    }

    /** 主题ID */
    public long tid;
    /** 内容类型 */
    public int contentType;
    /** 内容, 此项用时要转换为相应的类型 */
    public Parcelable content;

    public RecommendTopicContent() {
        super();
    }

    protected RecommendTopicContent(JSONObject json) {
        super();
        contentType = json.optInt("content_type", -1);
        // Example: content_type 1 or 3 produces a SegmentProfile, while 2, or a missing key (which
        // gives -1), produces null content.
        switch (contentType) {
        case ContentType.ENTITY:
        case ContentType.SEGMENT: {
            // optJSONObject returns null when content is missing or is not an object, and that
            // also leads to null content.
            JSONObject contentJson = json.optJSONObject("content");
            content = contentJson != null ? SegmentProfile.parse(contentJson) : null;
            break;
        }
        case ContentType.RELATION:
        default:
            content = null;
            break;
        }
    }

    public static RecommendTopicContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new RecommendTopicContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.tid);
        dest.writeInt(this.contentType);
        // writeParcelable stores the concrete class name, so readers get back the same subtype. A
        // null content goes through the round trip as null.
        dest.writeParcelable(this.content, 0);
    }

    protected RecommendTopicContent(Parcel in) {
        this.tid = in.readLong();
        this.contentType = in.readInt();
        // The class loader given here has to resolve whichever class was written for content.
        this.content = in.readParcelable(RecommendTopicContent.class.getClassLoader());
    }

    public static final Parcelable.Creator<RecommendTopicContent> CREATOR = new Parcelable.Creator<RecommendTopicContent>() {
        public RecommendTopicContent createFromParcel(Parcel source) {
            return new RecommendTopicContent(source);
        }

        public RecommendTopicContent[] newArray(int size) {
            return new RecommendTopicContent[size];
        }
    };

}
