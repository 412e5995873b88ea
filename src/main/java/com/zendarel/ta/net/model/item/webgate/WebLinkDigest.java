/*
 * Holds a short summary of a web link (address, title, digest text, thumbnail address and content
 * type), built from a JSON object through parse and passed between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.zendarel.ta.net.model.item.webgate;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.link.MediaLinkable;

import org.json.JSONObject;

public class WebLinkDigest implements Parcelable,MediaLinkable {

    public static final class Type{
        public static final int NORMAL=0;
        public static final int MUSIC=1;
    }

    public static final Creator<WebLinkDigest> CREATOR = new Parcelable.Creator<WebLinkDigest>() {

        public WebLinkDigest createFromParcel(Parcel p) {
            return new WebLinkDigest(p);
        }

        public WebLinkDigest[] newArray(int size) {
            return new WebLinkDigest[size];
        }
    };

    public String url;
    public String title;
    public String digest;
    public String imageURL;
    public int content_type;
    
    public WebLinkDigest(){}

    protected WebLinkDigest(JSONObject o){
        // The isNull check turns both a missing key and a JSON null into Java null, where
        // optString alone would give the text "null" for a JSON null.
        this.url=o.isNull("url")?null:o.optString("url",null);
        this.title=o.isNull("title")?null:o.optString("title",null);
        this.digest=o.isNull("digest")?null:o.optString("digest",null);
        // The JSON key thum_image_url fills the imageURL field.
        this.imageURL=o.isNull("thum_image_url")?null:o.optString("thum_image_url",null);
        // A missing or non-numeric content_type falls back to Type.NORMAL (0).
        this.content_type=o.optInt("content_type",Type.NORMAL);
    }
    
    public static WebLinkDigest parse(JSONObject o) {
        // Returns null for either a Java null or JSONObject.NULL, so callers must check the
        // result.
        if(o==null || o==JSONObject.NULL){
            return null;
        }
        return new WebLinkDigest(o);
    }

    @Override
    public String getMediaLinkType() {
        // The class name serves as the media link type string.
        return WebLinkDigest.class.getName();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means writing it here and reading it at the same position in the parcel
     * constructor.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(this.url);
        p.writeString(this.title);
        p.writeString(this.digest);
        p.writeString(this.imageURL);
        p.writeInt(this.content_type);
    }

    protected WebLinkDigest(Parcel p) {
        this.url=p.readString();
        this.title=p.readString();
        this.digest=p.readString();
        this.imageURL=p.readString();
        this.content_type=p.readInt();
    }

}
