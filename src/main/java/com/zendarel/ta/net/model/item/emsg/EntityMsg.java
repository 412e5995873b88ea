/*
 * Models one message about an entity, built either from a server JSON object or from a Parcel, and
 * written back to a Parcel so it can move between Android components. The JSON constructor reads
 * the shared fields from the top-level object and picks a parser for the nested "msg_content"
 * object by the numeric message type, so the runtime class of content depends on type.
 * writeToParcel and the Parcel constructor must handle the fields in the same order; a new field
 * has to be added at the same position in both.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityMsg implements Parcelable {

    /**
     * Integer codes compared against the "msg_type" value in the JSON constructor's switch; the
     * prefix letters group related kinds, and codes 22 to 29 are handled together except
     * S_DEF_NOTE, which shares the segment branch with S_CREATE_NOTE.
     */
    public static final class Type {

        public static final int E_OWN_REQUEST = 1;
        public static final int E_OWN_AGREE = 2;
        public static final int E_OWN_LEAVE = 3;
        public static final int E_CREATE_NOTE = 4;
        public static final int E_HIDDEN_NOTE = 5;
        public static final int E_HIDDEN_FOUND = 6;
        public static final int S_CREATE_NOTE = 7;
        public static final int S_LIKE_NOTE = 8;
        public static final int S_COMMENTED = 9;
        public static final int S_COMMENT_RPLY = 10;
        public static final int SP_FRIEND_PLANT = 11;
        public static final int E_HIDDEN_UPDATED = 12;
        public static final int E_OWN_APPLY = 13;
        public static final int E_OWN_APPLY_AGREE = 14;
        public static final int E_OWN_APPLY_REFUSE = 15;
        public static final int E_RECOMMEND = 16;
        public static final int E_MERGE_APPLY = 17;
        public static final int E_MERGE_APPLY_AGREE = 18;
        public static final int E_MERGE_APPLY_REFUSE = 19;
        public static final int E_OWN_AGREE_NOTI_OWNERS = 20;
        public static final int E_OWN_APPLY_AGREE_NOTI_OWNERS = 21;

        public static final int S_DEF_NOTE = 22;
        public static final int E_CREATE_GUIDE_NOTE = 23;
        public static final int S_CREATE_GUIDE_NOTE = 24;
        public static final int E_OWN_REQUEST_GUIDE_NOTE = 25;
        public static final int E_SHAKE_GUIDE_NOTE = 26;
        public static final int S_COLLECT_CREATE_GUIDE_NOTE = 27;
        public static final int E_LABEL_CREATE_GUIDE_NOTE = 28;
        public static final int S_SHARE_GUIDE_NOTE = 29;
    }

    /**
     * Message id; -1 when the JSON has no usable "mid".
     */
    public long mid;
    public EntitySimpleProfile entity;
    public UserSimpleProfile sender;
    public int type;
    public int contentType;
    /**
     * Type-specific payload: for example a HiddenEMsgContent for E_HIDDEN_NOTE, a SegmentProfile
     * for E_HIDDEN_FOUND, or null for kinds that carry nothing or for unknown codes.
     */
    public Parcelable content;
    public String digest;
    public String createTime;

    /**
     * Starts false and null after JSON parsing and is then only carried through the Parcel round
     * trip.
     */
    public boolean isConfirmed = false;
    public String confirmMsg = null;

    public EntityMsg() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later read and corrupt the object.
     */
    protected EntityMsg(Parcel source) {
        mid = source.readLong();
        entity = source.readParcelable(EntitySimpleProfile.class.getClassLoader());
        sender = source.readParcelable(UserSimpleProfile.class.getClassLoader());
        type = source.readInt();
        contentType = source.readInt();
        // the content classes belong to the app, so the app's class loader is needed to resolve them
        content = source.readParcelable(EntityMsg.class.getClassLoader());
        digest = source.readString();
        createTime = source.readString();
        isConfirmed = source.readByte() != 0;
        confirmMsg = source.readString();
    }

    /**
     * Throws JSONException only when a content parser does, such as the one for S_LIKE_NOTE.
     */
    protected EntityMsg(JSONObject json) throws JSONException {
        mid = json.optLong("mid", -1);
        // Entity and sender are both parsed from the same top-level object, not from nested keys.
        entity = EntitySimpleProfile.parse(json);
        sender = UserSimpleProfile.parse(json);
        type = json.optInt("msg_type", -1);
        // Example: msg_type 10 selects ReplyCommentEMsgContent on "msg_content"; a missing
        // msg_type becomes -1 and falls to the default branch, leaving content null.
        switch (type) {
            case Type.E_OWN_REQUEST:
            case Type.E_OWN_AGREE:
            case Type.E_OWN_LEAVE:
                content = null;
                break;
            case Type.E_HIDDEN_NOTE:
                content = HiddenEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_HIDDEN_FOUND: {
                JSONObject obj = json.optJSONObject("msg_content");
                // The segment sits one level down, under "seg" inside "msg_content"; a missing
                // "msg_content" yields null content.
                content = obj != null ? SegmentProfile.parse(obj.optJSONObject("seg")) : null;
            }
            break;
            case Type.E_CREATE_NOTE:
                content = CreateEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.S_CREATE_NOTE:
            case Type.S_DEF_NOTE: {
                JSONObject obj = json.optJSONObject("msg_content");
                content = obj != null ? SegmentProfile.parse(obj.optJSONObject("seg")) : null;
            }
            break;
            case Type.S_LIKE_NOTE:
                content = LikeEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.S_COMMENTED:
                content = CommentEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.S_COMMENT_RPLY:
                content = ReplyCommentEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_OWN_APPLY:
                content = ApplyOwnerEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            // These kinds carry no payload even if the JSON has a "msg_content" object.
            case Type.SP_FRIEND_PLANT:
            case Type.E_HIDDEN_UPDATED:
            case Type.E_OWN_APPLY_AGREE:
            case Type.E_RECOMMEND:
                content = null;
                break;
            case Type.E_OWN_APPLY_REFUSE:
                content = RefuseOwnerAppEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_MERGE_APPLY:
                content = ApplyMergingEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_MERGE_APPLY_AGREE:
                content = AgreeMergingAppEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_MERGE_APPLY_REFUSE:
                content = RefuseMergingAppEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_OWN_AGREE_NOTI_OWNERS:
                content = AgreeOwnNotiOwnersEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            case Type.E_OWN_APPLY_AGREE_NOTI_OWNERS:
                content = AgreeOwnAppNotiOwnersEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            // All seven guide kinds share one payload class, so the type field is what tells them
            // apart.
            case Type.E_CREATE_GUIDE_NOTE:
            case Type.S_CREATE_GUIDE_NOTE:
            case Type.E_OWN_REQUEST_GUIDE_NOTE:
            case Type.E_SHAKE_GUIDE_NOTE:
            case Type.S_COLLECT_CREATE_GUIDE_NOTE:
            case Type.E_LABEL_CREATE_GUIDE_NOTE:
            case Type.S_SHARE_GUIDE_NOTE:
                content = GuideEMsgContent.parse(json.optJSONObject("msg_content"));
                break;
            default:
                content = null;
                break;
        }
        // Defaults to 0 when absent.
        contentType = json.optInt("msg_content_type", 0);
        // The isNull check makes a missing key and an explicit JSON null both give Java null.
        createTime = !json.isNull("time") ? json.optString("time") : null;

        isConfirmed = false;
        confirmMsg = null;
    }

    public static EntityMsg parse(JSONObject json) throws JSONException {
        // Guards against a Java null and the org.json NULL sentinel, returning null instead of
        // building an empty message.
        return json != null && json != JSONObject.NULL ? new EntityMsg(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeParcelable(entity, 0);
        dest.writeParcelable(sender, 0);
        dest.writeInt(type);
        dest.writeInt(contentType);
        dest.writeParcelable(content, 0);
        dest.writeString(digest);
        dest.writeString(createTime);
        // The boolean is stored as a single byte, 1 for true and 0 for false, and read back as
        // nonzero means true.
        dest.writeByte((byte) (isConfirmed ? 1 : 0));
        dest.writeString(confirmMsg);
    }

    /**
     * Android looks up this static field by name to rebuild the object; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EntityMsg> CREATOR = new Parcelable.Creator<EntityMsg>() {
        @Override
        public EntityMsg createFromParcel(Parcel source) {
            return new EntityMsg(source);
        }

        @Override
        public EntityMsg[] newArray(int size) {
            return new EntityMsg[size];
        }
    };
}
