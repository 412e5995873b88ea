/*
 * Holds the payload of a comment-reply message in EntityMsg: two comment ids, their texts and the
 * segment they belong to, parsed from "msg_content" and passed through a Parcel as long, string,
 * long, segment, string.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import org.json.JSONObject;

public class ReplyCommentEMsgContent implements Parcelable {

    public long rcid;
    public String replyComment;
    public long cid;
    public SegmentProfile segment;
    public String comment;

    public ReplyCommentEMsgContent() {
    }

    /**
     * Ids default to -1 when their keys are absent, and each text becomes null for a missing key
     * or JSON null.
     */
    protected ReplyCommentEMsgContent(JSONObject json) {
        rcid = json.optLong("cid", -1);
        replyComment = !json.isNull("comment_text") ? json.optString("comment_text",null):null;
        cid = json.optLong("rcid", -1);
        // The segment comes from a nested "seg" object and is null when that is missing.
        segment = SegmentProfile.parse(json.optJSONObject("seg"));
        comment = !json.isNull("rcomment_text") ? json.optString("rcomment_text",null):null;
    }

    public static ReplyCommentEMsgContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new ReplyCommentEMsgContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rcid);
        dest.writeString(replyComment);
        dest.writeLong(cid);
        dest.writeParcelable(segment, 0);
        dest.writeString(comment);
    }

    protected ReplyCommentEMsgContent(Parcel source) {
        rcid = source.readLong();
        replyComment = source.readString();
        cid = source.readLong();
        segment = source.readParcelable(SegmentProfile.class.getClassLoader());
        comment = source.readString();
    }

    public static final Parcelable.Creator<ReplyCommentEMsgContent> CREATOR = new Parcelable.Creator<ReplyCommentEMsgContent>() {

        @Override
        public ReplyCommentEMsgContent createFromParcel(Parcel source) {
            return new ReplyCommentEMsgContent(source);
        }

        @Override
        public ReplyCommentEMsgContent[] newArray(int size) {
            return new ReplyCommentEMsgContent[size];
        }
    };
}
