/*
 * Combines a recommended topic with its list of content items, both read from one JSON object. The
 * topic fields are parsed from the top level of that object, and the tcs array is parsed item by
 * item through RecommendTopicContent.parse. Unlike the other models here, parsing can throw
 * JSONException, and parse passes it on to its caller. Parceling writes the topic and then the
 * list, and the Parcel constructor reads them back in that order.
 */
package com.zendarel.ta.net.model.item.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 推荐主题及主题内容 */
public class RecommendTopicWithContents implements Parcelable {

    /** 推荐主题 */
    public RecommendTopic topic;
    /** 推荐主题内容列表 */
    public ArrayList<RecommendTopicContent> contents;

    public RecommendTopicWithContents() {
        super();
    }

    protected RecommendTopicWithContents(JSONObject json) throws JSONException {
        super();
        // The same object feeds both RecommendTopic.parse and the tcs lookup, so the topic keys
        // and tcs sit side by side in it.
        topic = RecommendTopic.parse(json);
        contents = parseContents(json.optJSONArray("tcs"));
    }

    public static RecommendTopicWithContents parse(JSONObject json) throws JSONException {
        return json != null && json != JSONObject.NULL ? new RecommendTopicWithContents(json) : null;
    }

    /**
     * Returns null when tcs is missing; otherwise returns one element per array item, in order.
     */
    private static ArrayList<RecommendTopicContent> parseContents(JSONArray array) throws JSONException {
        if (array != null && array != JSONObject.NULL) {
            ArrayList<RecommendTopicContent> contents = new ArrayList<RecommendTopicContent>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                // getJSONObject throws JSONException when an item is not an object, so one bad
                // item fails the whole parse instead of being skipped.
                JSONObject contentItem = array.getJSONObject(i);
                if (contentItem != null && contentItem != JSONObject.NULL) {
                    contents.add(RecommendTopicContent.parse(contentItem));
                }
            }
            return contents;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.topic, 0);
        // writeList writes each content as a Parcelable, and readArrayList rebuilds them with the
        // RecommendTopicContent class loader.
        dest.writeList(this.contents);
    }

    protected RecommendTopicWithContents(Parcel in) {
        this.topic = in.readParcelable(RecommendTopic.class.getClassLoader());
        this.contents = in.readArrayList(RecommendTopicContent.class.getClassLoader());
    }

    public static final Parcelable.Creator<RecommendTopicWithContents> CREATOR = new Parcelable.Creator<RecommendTopicWithContents>() {
        public RecommendTopicWithContents createFromParcel(Parcel source) {
            return new RecommendTopicWithContents(source);
        }

        public RecommendTopicWithContents[] newArray(int size) {
            return new RecommendTopicWithContents[size];
        }
    };
}
