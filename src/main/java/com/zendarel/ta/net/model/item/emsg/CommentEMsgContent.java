/*
 * Holds the content of a comment message: the comment id, the segment the comment belongs to, and
 * the comment text. The segment is a nested seg object handed to SegmentProfile.parse. The Parcel
 * path writes the id, segment and text in an order that the Parcel constructor mirrors.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import org.json.JSONObject;

public class CommentEMsgContent implements Parcelable {

    /**
     * 评论ID
     */
    public long cid;

    /**
     * 评论所属的片段
     */
    public SegmentProfile segment;

    /**
     * 评论文字
     */
    public String comment;

    public CommentEMsgContent() {

    }

    /**
     * A missing cid gives -1. A missing or non-object seg reaches SegmentProfile.parse as null
     * from optJSONObject, and comment_text falls back to null when absent or JSON null.
     */
    protected CommentEMsgContent(final JSONObject rootObj) {
        cid = rootObj.optLong("cid", -1);
        segment = SegmentProfile.parse(rootObj.optJSONObject("seg"));
        comment = !rootObj.isNull("comment_text") ? rootObj.optString("comment_text", null) : null;
    }

    public static CommentEMsgContent parse(final JSONObject rootObj) {
        if (rootObj != null && rootObj != JSONObject.NULL) {
            return new CommentEMsgContent(rootObj);
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cid);
        // The segment may be null; writeParcelable then writes a null marker that readParcelable
        // returns as null.
        dest.writeParcelable(segment, 0);
        dest.writeString(comment);
    }

    protected CommentEMsgContent(Parcel in) {
        cid = in.readLong();
        segment = in.readParcelable(SegmentProfile.class.getClassLoader());
        comment = in.readString();
    }

    public static final Creator<CommentEMsgContent> CREATOR = new Creator<CommentEMsgContent>() {
        @Override
        public CommentEMsgContent createFromParcel(Parcel source) {
            return new CommentEMsgContent(source);
        }

        @Override
        public CommentEMsgContent[] newArray(int size) {
            return new CommentEMsgContent[size];
        }
    };

}
