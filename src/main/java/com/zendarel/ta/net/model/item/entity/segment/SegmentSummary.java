/*
 * Combines a segment profile, a like flag, statistics and a list of sign posts into one summary
 * that a list can display. Summaries are built three ways: from a server JSON object through
 * parse, from a Parcel through CREATOR, and from cached pending requests through convert. convert
 * rebuilds each segment from the values stored in its request and fills the creator from the
 * session read once before the loop. parseSignPosts feeds the JSON path, and the Parcel methods
 * write and read the four fields in the same order.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.cache.CacheEntry;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.util.RequestSerializer;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.DateUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.hidden.RealScene;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SegmentSummary implements Parcelable {
    public SegmentProfile segment;
    public boolean isLiked;
    public SegmentStats stats;
    public ArrayList<SegmentSignPost> signPosts;

    public SegmentSummary() {
    }

    /**
     * Keys seg, stats and sps go to nested parsers. is_liked follows the nonzero-means-true rule,
     * so a missing key gives false.
     */
    protected SegmentSummary(JSONObject json) {
        segment = SegmentProfile.parse(json.optJSONObject("seg"));
        int iLiked = json.optInt("is_liked", 0);
        isLiked = iLiked != 0;
        stats = SegmentStats.parse(json.optJSONObject("stats"));
        signPosts = parseSignPosts(json.optJSONArray("sps"));
    }

    public static SegmentSummary parse(JSONObject json) {
        return (json == null || json == JSONObject.NULL) ? null : new SegmentSummary(json);
    }

    /**
     * convert cached request data to summaries that can be displayed
     * @param entries cached request entries
     * @return list of segment summaries
     */
    public static List<SegmentSummary> convert(List<CacheEntry> entries) {
        // Entries whose data does not deserialize to a Request are skipped, so the result can be
        // shorter than the input; an empty input gives an empty list.
        List<SegmentSummary> list = new ArrayList<>();
        SegmentSummary item;
        SegmentProfile segment;
        Request request;
        SegmentContentProfile content;
        UserSimpleProfile creator;
        EntitySimpleProfile entity;
        EntitySimpleProfile relatedEntity;
        SegmentProfile referenceSegment;
        SegmentTemplate template;

        ArrayList<EntitySimpleProfile> referenceEntities;
        String strRelatedEntity;
        String strRefEntities;
        String strRefSegment;
        Gson gson;

        // add current user info
        Session currentSession = SessionManager.getInstance().getSession();
        // The session is read once before the loop, so every rebuilt summary gets the current
        // user's avatar, name and uid as its creator.
        for (CacheEntry entry : entries) {
            request = (Request) RequestSerializer.deserialize(entry.data);
            if (request == null) {
                continue;
            }
            // New profile, content, creator, entity and template objects are made for each entry,
            // so no summary shares them with another.
            item = new SegmentSummary();
            segment = new SegmentProfile();
            content = new SegmentContentProfile();
            creator = new UserSimpleProfile();
            entity = new EntitySimpleProfile();
            template = new SegmentTemplate();
            template.id = request.getString("template_id");
            template.content = request.getString("template_content");
            segment.template = template;
            strRelatedEntity = request.getString("rel_entity");
            gson = new Gson();
            // Related entity, reference segment and reference entities were stored as JSON
            // strings. Each is parsed with Gson only when its string is non-empty; otherwise the
            // field stays null.
            relatedEntity = TextUtils.isEmpty(strRelatedEntity) ? null
                    : gson.fromJson(strRelatedEntity, EntitySimpleProfile.class);
            strRefSegment = request.getString("ref_segment");
            referenceSegment = TextUtils.isEmpty(strRefSegment) ? null
                    : gson.fromJson(strRefSegment, SegmentProfile.class);
            strRefEntities = request.getString("ref_entities");
            // The TypeToken keeps the generic element type, so Gson builds EntitySimpleProfile
            // items rather than untyped maps.
            referenceEntities = TextUtils.isEmpty(strRefEntities) ? null
                    : (ArrayList<EntitySimpleProfile>) gson.fromJson(strRefEntities,
                    new TypeToken<ArrayList<EntitySimpleProfile>>(){}.getType());
            creator.avatarURL = currentSession.avatarUrl;
            creator.name = currentSession.uname;
            creator.uid = currentSession.uid;
            //set text
            String[] strTexts = request.getStringArray("stext");
            if (strTexts != null) {
                ArrayList<String> texts = new ArrayList<>();
                StringBuilder sbContent = new StringBuilder();
                // Each text is kept as a list item and also joined with a newline after it. The
                // final newline is then cut, so texts a and b give "a, newline, b, newline"
                // trimmed to "a, newline, b".
                for (int i = 0; i < strTexts.length; i++) {
                    texts.add(strTexts[i]);
                    sbContent.append(strTexts[i]).append("\n");
                }
                content.texts = texts;
                content.text = sbContent.substring(0, sbContent.length() - 1);
            }
            //set images
            Parcelable[] imageParcel = request.getParcelableArray("simage");
            if (imageParcel != null) {
                ArrayList<String> urls = new ArrayList<>();
                // Only each image attachment's file path is kept, and it is used as the image URL.
                for (int i = 0; i < imageParcel.length; i++) {
                    urls.add(((Attachment)imageParcel[i]).filePath);
                }
                content.imageURLs = urls;
            }
            //set audio
            Attachment aAudio = (Attachment) request.getParcelable("saudio");
            if (aAudio != null) {
                content.audio = new AudioProfile();
                content.audio.audioName = aAudio.fileName;
                content.audio.audioURL = aAudio.filePath;
                // The audio length is not part of the attachment and is read from its own key,
                // saudio_length.
                content.audio.timeLength = request.getInt("saudio_length");
            }
            //set web link
            final String webLinkUrl = request.getString("web_url");
            if (!TextUtils.isEmpty(webLinkUrl)) {
                content.webLinkDigest = new WebLinkDigest();
                content.webLinkDigest.url = webLinkUrl;
                content.webLinkDigest.title = request.getString("web_title");
                content.webLinkDigest.digest = request.getString("web_digest");
                final Attachment webThumbImage = (Attachment) request.getParcelable("web_thum_image");
                if (webThumbImage != null) {
                    content.webLinkDigest.imageURL= webThumbImage.filePath;
                }
                // A missing title falls back to the app's web link label string. A missing digest
                // falls back to the URL, which is non-empty inside this branch, so the digest is
                // never empty.
                if (TextUtils.isEmpty(content.webLinkDigest.title)) {
                    content.webLinkDigest.title = MyApplication.getInstance().getString(R.string.weblink_label);
                }
                if (TextUtils.isEmpty(content.webLinkDigest.digest)) {
                    content.webLinkDigest.digest = webLinkUrl;
                }
            }
            //set real scene
            final Attachment discoverImage = (Attachment) request.getParcelable("discover_image");
            // A discover image marks the segment as having a real scene and becomes the only entry
            // in its real scene list.
            if (discoverImage != null) {
                segment.hasRealScene = true;
                ArrayList<RealScene> realScenes = new ArrayList<>();
                RealScene realScene = new RealScene();
                realScene.discoverURL = discoverImage.filePath;
                realScenes.add(realScene);
                segment.realScenes = realScenes;
            }
            //set hidden type
            int iHidden = request.getInt("visible_type");
            segment.visibleType = iHidden;
            //set create time
            segment.createTime = DateUtils.formatDateTime(entry.createTime);
            Logger.debug("requestID %s", entry.requestId);
            segment.requestID = entry.requestId;
            segment.requestState = entry.requestState;
            item.segment = segment;
            item.segment.creator = creator;
            // entity is always a fresh empty profile here; only the related and reference entities
            // carry data from the request.
            item.segment.entity = entity;
            item.segment.relatedEntity = relatedEntity;
            item.segment.referenceEntities = referenceEntities;
            item.segment.content = content;
            //add reference data
            if (referenceSegment != null) {
                item.segment.referenceState = 2;
                item.segment.referenceSegment = referenceSegment;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the array is absent. Elements that are not JSON
     * objects are skipped, so an array of two objects and one string yields two sign posts.
     */
    private static ArrayList<SegmentSignPost> parseSignPosts(JSONArray json) {
        ArrayList<SegmentSignPost> signPosts = null;
        if (json != null && json != JSONObject.NULL) {
            signPosts = new ArrayList<>(json.length());
            for (int i = 0; i < json.length(); i ++) {
                final JSONObject signPostJson = json.optJSONObject(i);
                if (signPostJson != null && signPostJson != JSONObject.NULL) {
                    signPosts.add(SegmentSignPost.parse(signPostJson));
                }
            }
        }
        return signPosts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: segment, like byte, stats, then the
        // sign post list.
        dest.writeParcelable(segment, 0);
        dest.writeByte(isLiked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(stats, 0);
        dest.writeList(signPosts);
    }

    protected SegmentSummary(Parcel in) {
        segment = in.readParcelable(SegmentProfile.class.getClassLoader());
        isLiked = in.readByte() != 0;
        stats = in.readParcelable(SegmentStats.class.getClassLoader());
        // readArrayList uses the SegmentSignPost class loader to rebuild the items that writeList
        // wrote.
        signPosts = in.readArrayList(SegmentSignPost.class.getClassLoader());
    }

    public static final Creator<SegmentSummary> CREATOR = new Creator<SegmentSummary>() {
        @Override
        public SegmentSummary createFromParcel(Parcel source) {
            return new SegmentSummary(source);
        }

        @Override
        public SegmentSummary[] newArray(int size) {
            return new SegmentSummary[size];
        }
    };
}
