/*
 * Holds the payload shared by all guide message kinds in EntityMsg: two optional description
 * strings and an optional entity, parsed from the message's "msg_content" object and carried
 * through a Parcel in a fixed field order.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import org.json.JSONObject;

public class GuideEMsgContent implements Parcelable {

    public String guideDesc;
    public String bonusDesc;
    public EntitySimpleProfile entity;

    public GuideEMsgContent() {
    }

    /**
     * Each text field becomes Java null when its key is missing or set to JSON null.
     */
    protected GuideEMsgContent(JSONObject json) {
        guideDesc = !json.isNull("guide_desc") ? json.optString("guide_desc",null):null;
        bonusDesc = !json.isNull("bonus_desc") ? json.optString("bonus_desc",null):null;
        // Unlike EntityMsg, the entity here comes from a nested "entity" object; if that is
        // absent, the entity is null.
        entity = EntitySimpleProfile.parse(json.optJSONObject("entity"));
    }

    public static GuideEMsgContent parse(JSONObject json) {
        return json != null && json != JSONObject.NULL ? new GuideEMsgContent(json) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guideDesc);
        dest.writeString(bonusDesc);
        dest.writeParcelable(entity, 0);
    }

    protected GuideEMsgContent(Parcel source) {
        guideDesc = source.readString();
        bonusDesc = source.readString();
        entity = source.readParcelable(EntitySimpleProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<GuideEMsgContent> CREATOR = new Parcelable.Creator<GuideEMsgContent>() {

        @Override
        public GuideEMsgContent createFromParcel(Parcel source) {
            return new GuideEMsgContent(source);
        }

        @Override
        public GuideEMsgContent[] newArray(int size) {
            return new GuideEMsgContent[size];
        }
    };
}
