/*
 * Holds a recommended person read from JSON and passes it between Android components as a
 * Parcelable. parse returns null for a null or JSON-null object; otherwise the JSON constructor
 * reads uid, uname, title, introduce and cover. The Parcel constructor must read the fields in the
 * exact order that writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** 推荐人物 */
public class RecommendFigure implements Parcelable {

    /** 人物ID */
    public long uid;
    /** 人物名称 */
    public String name;
    /** 人物标题, 可能没有 */
    public String title;
    /** 人物简介,可能没有 */
    public String introduce;
    /** 人物封面,可能没有 */
    public String coverURL;

    public RecommendFigure() {
        super();
    }

    protected RecommendFigure(JSONObject json) {
        super();
        // A missing or non-numeric uid gives -1.
        uid = json.optLong("uid", -1);
        // A missing key or a JSON null leaves each text field null. title, introduce and cover may
        // be absent.
        name = !json.isNull("uname") ? json.optString("uname", null) : null;
        title = !json.isNull("title") ? json.optString("title", null) : null;
        introduce = !json.isNull("introduce") ? json.optString("introduce", null) : null;
        coverURL = !json.isNull("cover") ? json.optString("cover", null) : null;
    }

    public static RecommendFigure parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new RecommendFigure(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is uid, name, title, introduce, coverURL. Reordering either side scrambles the
        // fields on read.
        dest.writeLong(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.introduce);
        dest.writeString(this.coverURL);
    }

    protected RecommendFigure(Parcel in) {
        this.uid = in.readLong();
        this.name = in.readString();
        this.title = in.readString();
        this.introduce = in.readString();
        this.coverURL = in.readString();
    }

    public static final Parcelable.Creator<RecommendFigure> CREATOR = new Parcelable.Creator<RecommendFigure>() {
        public RecommendFigure createFromParcel(Parcel source) {
            return new RecommendFigure(source);
        }

        public RecommendFigure[] newArray(int size) {
            return new RecommendFigure[size];
        }
    };
}
