/*
 * Parses the content part of a segment, whose shape depends on the integer "ctype". It can be
 * plain text, an image URL array, an audio profile or a video profile stored under "content". For
 * any other code, "content" is a nested object that may carry all of these at once. The
 * constructor assigns every field in each branch, so members that don't apply to the type are
 * null. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SegmentContentProfile implements Parcelable, Serializable {

    /**
     * Holds one of the Type codes, or -1 when ctype is missing; the constructor's switch keys on
     * it.
     */
    public int type;
    public String text;
    /**
     * For TXT content this is a one-element list that mirrors text; in the combined layout it
     * comes from the "texts" array.
     */
    public ArrayList<String> texts;
    public ArrayList<String> imageURLs;
    public AudioProfile audio;
    public VideoProfile video;
    public WebLinkDigest webLinkDigest;

    public SegmentContentProfile() {
        super();
    }

    protected SegmentContentProfile(JSONObject contentJson) {
        super();

        type = contentJson.optInt("ctype", -1);

        JSONObject object;

        // Only TXT, AUDIO, IMAGES and VIDEO have their own case. The combined codes 5 to 9, the
        // fallback -1 and any unknown value all go to default.
        switch (type) {
        case SegmentContentProfile.Type.TXT:
            String contentText;

            if (contentJson.isNull("content")) {
                contentText = null;
            } else {
                contentText = contentJson.optString("content", null);
            }

            text = contentText;
            texts = null;

            // texts stays null when the text is null, so this branch never produces an empty list.
            if (contentText != null) {
                texts = new ArrayList<String>();
                texts.add(contentText);
            }

            imageURLs = null;
            audio = null;
            video = null;
            webLinkDigest = null;
            break;

        case SegmentContentProfile.Type.AUDIO:
            text = null;
            texts = null;
            imageURLs = null;
            audio = AudioProfile.parse(contentJson.optJSONObject("content"));
            video = null;
            webLinkDigest = null;
            break;

        // Here "content" must be a JSON array; any other value makes optJSONArray return null and
        // leaves imageURLs null.
        case SegmentContentProfile.Type.IMAGES:
            text = null;
            texts = null;
            imageURLs = parseImageURLs(contentJson.optJSONArray("content"));
            audio = null;
            video = null;
            webLinkDigest = null;
            break;

        case SegmentContentProfile.Type.VIDEO:
            text = null;
            texts = null;
            imageURLs = null;
            audio = null;
            video = VideoProfile.parse(contentJson.optJSONObject("content"));
            webLinkDigest = null;
            break;

        default:
            // In the combined layout, "content" is an object whose keys text, texts, imgs, audio,
            // video and weblink are each optional.
            object = contentJson.optJSONObject("content");

            if (object != null) {
                String string = null;

                if (object.isNull("text")) {
                    string = null;
                } else {
                    string = object.optString("text", null);
                }

                text = string;
                texts = parseTexts(object.optJSONArray("texts"));
                imageURLs = parseImageURLs(object.optJSONArray("imgs"));
                audio = AudioProfile.parse(object.optJSONObject("audio"));
                video = VideoProfile.parse(object.optJSONObject("video"));
                webLinkDigest = WebLinkDigest.parse(object.optJSONObject("weblink"));
            } else {
                text = null;
                texts = null;
                imageURLs = null;
                audio = null;
                video = null;
                webLinkDigest = null;
            }

            break;
        }
    }

    /**
     * Returns null for a missing array but an empty list for an empty one. JSON null elements are
     * dropped, so ["a", null, "b"] gives [a, b].
     */
    private static ArrayList<String> parseTexts(JSONArray textsJson) {
        ArrayList<String> texts;
        String string;

        if (textsJson != null && textsJson != JSONObject.NULL) {
            texts = new ArrayList<String>(textsJson.length());

            for (int i = 0; i < textsJson.length(); ++i) {
                string = null;

                if (!textsJson.isNull(i)) {
                    string = textsJson.optString(i, null);
                } else {
                    string = null;
                }

                if (string != null) {
                    texts.add(string);
                }
            }
        } else {
            texts = null;
        }

        return texts;
    }

    /**
     * Returns null for missing input; otherwise the constructor does all the parsing.
     */
    public static SegmentContentProfile parse(JSONObject contentJson) {
        if (contentJson == null || contentJson == JSONObject.NULL) {
            return null;
        }

        return new SegmentContentProfile(contentJson);
    }

    /**
     * Follows the same rules as parseTexts: null for a missing array, an empty list for an empty
     * one, and JSON null elements skipped.
     */
    private static ArrayList<String> parseImageURLs(JSONArray imagesJson) {
        ArrayList<String> imageURLs;
        String string;

        if (imagesJson != null && imagesJson != JSONObject.NULL) {
            imageURLs = new ArrayList<String>(imagesJson.length());

            for (int i = 0; i < imagesJson.length(); ++i) {
                string = null;

                if (!imagesJson.isNull(i)) {
                    string = imagesJson.optString(i, null);
                } else {
                    string = null;
                }

                if (string != null) {
                    imageURLs.add(string);
                }
            }
        } else {
            imageURLs = null;
        }

        return imageURLs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These seven writes define the Parcel layout; the Parcel constructor reads them back one
        // for one in this order.
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeList(this.texts);
        dest.writeList(this.imageURLs);
        dest.writeParcelable(this.audio, 0);
        dest.writeParcelable(this.video, 0);
        dest.writeParcelable(this.webLinkDigest, 0);
    }

    public static final Parcelable.Creator<SegmentContentProfile> CREATOR = new SegmentContentProfileCreator();

    protected SegmentContentProfile(Parcel in) {
        this();
        this.type = in.readInt();
        this.text = in.readString();
        // readArrayList with the String class loader restores the lists written by writeList, and
        // a list written as null comes back null.
        this.texts = in.readArrayList(String.class.getClassLoader());
        this.imageURLs = in.readArrayList(String.class.getClassLoader());
        this.audio = in.readParcelable(AudioProfile.class.getClassLoader());
        this.video = in.readParcelable(VideoProfile.class.getClassLoader());
        this.webLinkDigest = in.readParcelable(WebLinkDigest.class.getClassLoader());
    }

    /**
     * These are the values for type; codes 5 to 9 name combined contents and are parsed by the
     * constructor's default branch.
     */
    public static final class Type {

        public static final int TXT = 1;
        public static final int IMAGES = 2;
        public static final int AUDIO = 3;
        public static final int VIDEO = 4;
        public static final int TXT_IMAGES = 5;
        public static final int TXT_AUDIO = 6;
        public static final int TXT_VIDEO = 7;
        public static final int IMAGES_AUDIO = 8;
        public static final int TXT_IMAGES_AUDIO = 9;
    }
}
