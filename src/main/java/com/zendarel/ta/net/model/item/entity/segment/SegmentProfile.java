/*
 * Models a segment parsed from one flat JSON object. It holds an id, owning entity, creator, type
 * and visibility codes, content, template, real scenes, referenced entities and an optional
 * referenced segment, plus requestID and requestState, which are not read from JSON. The entity,
 * creator and content are parsed from the top-level object itself, while place, location, template
 * and ref come from nested keys. Parcel writing and reading must keep one field order, and a
 * referenced segment is written and read through this same class.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.hidden.RealScene;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SegmentProfile implements Parcelable, MediaLinkable {

    /**
     * Set to -1 when the JSON has no sid.
     */
    public long sid;
    public EntitySimpleProfile entity;// Segment所指向的Entity(基类)
    public EntitySimpleProfile relatedEntity;// 关联体，可能为空
    public UserSimpleProfile creator;// Segment的创建者
    public EntitySimpleProfile placeEntity;// 地点实体，可能为空
    public Location location;// Segment绑定的位置，可能为空
    public int type;// Segment的类型
    public int visibleType; // 1:私有 2:受限 3:分享 4:实体可见
    public SegmentContentProfile content;// Segment的内容
    public SegmentTemplate template;// Segment所绑定模板，可以为空
    public boolean hasRealScene;// 是否含有现实场景
    public ArrayList<RealScene> realScenes;// 现实场景列表
    /**
     * Set to 0 when source_id is missing.
     */
    public long sourceId;
    public String description;
    public ArrayList<EntitySimpleProfile> referenceEntities;
    /**
     * Holds one of the ReferenceState codes, or -1 when ref_state is missing.
     */
    public int referenceState;
    /**
     * Another segment under the "ref" key, parsed by this same class, so references can chain.
     */
    public SegmentProfile referenceSegment;
    public String createTime;
    /**
     * Never read from JSON: the no-arg and JSON constructors set -1, and a Parcel carries whatever
     * value it held.
     */
    public int requestID;
    /**
     * Set to 0 by the no-arg constructor and 2 by JSON parsing; it is copied unchanged through a
     * Parcel.
     */
    public int requestState;
    /**
     * Set to -1 when entity_vtype is missing.
     */
    public int entityVtype;
    

    public SegmentProfile() {
        super();

        requestID = -1;
        requestState = 0;
    }

    protected SegmentProfile(JSONObject segmentJson) {
        super();

        // JSON parsing sets both values again at its end, where requestState becomes 2.
        requestID = -1;
        requestState = 0;

        sid = segmentJson.optLong("sid", -1);
        // The owning entity is read from the top-level object, not from a nested key.
        entity = EntitySimpleProfile.parse(segmentJson);

        // relatedEntity is built only when the reid key exists, even if its value is JSON null, in
        // which case eid falls back to -1; otherwise it stays null.
        if (segmentJson.has("reid")) {
            relatedEntity = new EntitySimpleProfile();
            relatedEntity.eid = segmentJson.optLong("reid", -1);
            if (segmentJson.isNull("rename")) {
                relatedEntity.name = null;
            } else {
                relatedEntity.name = segmentJson.optString("rename", null);
            }
            if (segmentJson.isNull("reavatar")) {
                relatedEntity.avatarURL = null;
            } else {
                relatedEntity.avatarURL = segmentJson.optString("reavatar", null);
            }
        }

        // has() is also true for a JSON null value; optJSONObject then passes null to parse.
        if (segmentJson.has("place")) {
            placeEntity = EntitySimpleProfile.parse(segmentJson.optJSONObject("place"));
        }

        if (segmentJson.has("location")) {
            location = Location.parse(segmentJson.optJSONObject("location"));
        }
        // The creator is read from the same top-level object as the entity.
        creator = UserSimpleProfile.parse(segmentJson);
        type = segmentJson.optInt("stype", -1);
        visibleType = segmentJson.optInt("vtype", -1);
        entityVtype = segmentJson.optInt("entity_vtype", -1);
        // Content is parsed from this same object, so ctype and content must sit beside sid rather
        // than under a nested key.
        content = SegmentContentProfile.parse(segmentJson);
        template = SegmentTemplate.parse(segmentJson.optJSONObject("template"));

        // Any non-zero connect_to_reality counts as true, and a missing key gives false; for
        // example, 2 gives true and 0 gives false.
        hasRealScene = segmentJson.optInt("connect_to_reality", 0) != 0;

        realScenes = parseRealScenes(segmentJson.optJSONArray("real_scenes"));

        sourceId = segmentJson.optLong("source_id", 0L);

        if (segmentJson.isNull("desc")) {
            description = null;
        } else {
            description = segmentJson.optString("desc", null);
        }

        referenceEntities = parseReferenceEntities(segmentJson.optJSONArray("ref_entities"));

        referenceState = segmentJson.optInt("ref_state", -1);

        // The referenced segment is parsed recursively by this same constructor, and the recursion
        // stops once a ref key is missing or is not an object.
        referenceSegment = SegmentProfile.parse(segmentJson.optJSONObject("ref"));

        if (segmentJson.isNull("create_time")) {
            createTime = null;
        } else {
            createTime = segmentJson.optString("create_time", null);
        }
        
        // These are set last, so a freshly parsed segment ends with requestState 2 and requestID
        // -1.
        requestState = 2;
        requestID = -1;
    }

    @Override
    public String getMediaLinkType() {
        return SegmentProfile.class.getName();
    }

    public static SegmentProfile parse(JSONObject segmentJson) {
        if (segmentJson == null || segmentJson == JSONObject.NULL) {
            return null;
        }

        return new SegmentProfile(segmentJson);
    }

    /**
     * Returns null for a missing array and an empty list for an empty one. Elements that are not
     * objects are skipped, so [{...}, 5, null] keeps one entry.
     */
    private static ArrayList<RealScene> parseRealScenes(JSONArray realScenesJson) {
        ArrayList<RealScene> realScenes;
        JSONObject object;

        if (realScenesJson != null && realScenesJson != JSONObject.NULL) {
            realScenes = new ArrayList<RealScene>(realScenesJson.length());

            for (int i = 0; i < realScenesJson.length(); ++i) {
                object = realScenesJson.optJSONObject(i);

                if (object != null && object != JSONObject.NULL) {
                    realScenes.add(RealScene.parse(object));
                }
            }
        } else {
            realScenes = null;
        }

        return realScenes;
    }

    /**
     * Follows the same skipping rules as parseRealScenes, applied to ref_entities and parsed with
     * EntitySimpleProfile.parse.
     */
    private static ArrayList<EntitySimpleProfile> parseReferenceEntities(JSONArray referenceEntitiesJson) {
        ArrayList<EntitySimpleProfile> realScenes;
        JSONObject object;

        if (referenceEntitiesJson != null && referenceEntitiesJson != JSONObject.NULL) {
            realScenes = new ArrayList<EntitySimpleProfile>(referenceEntitiesJson.length());

            for (int i = 0; i < referenceEntitiesJson.length(); ++i) {
                object = referenceEntitiesJson.optJSONObject(i);

                if (object != null && object != JSONObject.NULL) {
                    realScenes.add(EntitySimpleProfile.parse(object));
                }
            }
        } else {
            realScenes = null;
        }

        return realScenes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sid);
        dest.writeParcelable(this.entity, 0);
        dest.writeParcelable(this.relatedEntity, 0);
        dest.writeParcelable(this.creator, 0);
        dest.writeParcelable(this.placeEntity, 0);
        dest.writeParcelable(this.location, 0);
        dest.writeInt(this.type);
        dest.writeInt(this.visibleType);
        dest.writeParcelable(this.content, 0);
        dest.writeParcelable(this.template, 0);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any non-zero value.
        dest.writeByte(hasRealScene ? (byte) 1 : (byte) 0);
        dest.writeList(this.realScenes);
        dest.writeLong(this.sourceId);
        dest.writeString(this.description);
        dest.writeList(this.referenceEntities);
        dest.writeInt(this.referenceState);
        // When non-null, the nested reference segment is written through this same method.
        dest.writeParcelable(this.referenceSegment, 0);
        dest.writeString(this.createTime);
        dest.writeInt(this.requestID);
        dest.writeInt(this.requestState);
        dest.writeInt(this.entityVtype);
    }

    public static final Parcelable.Creator<SegmentProfile> CREATOR = new SegmentProfileCreator();

    protected SegmentProfile(Parcel in) {
        // These defaults are overwritten by the values read from the Parcel below.
        requestID = -1;
        requestState = 0;

        this.sid = in.readLong();
        this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.relatedEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
        this.placeEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.type = in.readInt();
        this.visibleType = in.readInt();
        this.content = in.readParcelable(SegmentContentProfile.class.getClassLoader());
        this.template = in.readParcelable(SegmentTemplate.class.getClassLoader());
        this.hasRealScene = in.readByte() != 0;
        // readArrayList needs a class loader that can resolve the element classes written by
        // writeList.
        this.realScenes = in.readArrayList(RealScene.class.getClassLoader());
        this.sourceId = in.readLong();
        this.description = in.readString();
        this.referenceEntities = in.readArrayList(EntitySimpleProfile.class.getClassLoader());
        this.referenceState = in.readInt();
        this.referenceSegment = in.readParcelable(SegmentProfile.class.getClassLoader());
        this.createTime = in.readString();
        this.requestID = in.readInt();
        this.requestState = in.readInt();
        this.entityVtype = in.readInt();
    }

    /**
     * These are the codes for referenceState; JSON parsing leaves -1 when ref_state is missing,
     * which matches none of them.
     */
    public static final class ReferenceState {
        public static final int NONE = 1;
        public static final int HAVING = 2;
        public static final int DELETED = 3;
    }

    /**
     * These are the codes for type, read from stype; a missing stype gives -1.
     */
    public static final class Type {
        public static final int NORMAL = 1;
        public static final int ATTRIBUTE = 2;
        public static final int HIDDEN = 3;
    }

    /**
     * These are the codes for visibleType and match the numbers listed in that field's comment.
     */
    public static final class VisibleType {
        public static final int PRIVATE = 1;
        public static final int SPECIAL = 2;
        public static final int PUBLIC = 3;
        public static final int ENTITY_VISIBLE = 4;
    }
}
