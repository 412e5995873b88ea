package com.zendarel.ta.biz.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

import org.json.JSONObject;

/**
 * An entity in a pick list: the entity's simple profile plus whether the user has ticked it.
 * selected is list state and starts false.
 */
public class SelectedEntitySimpleProfile extends EntitySimpleProfile implements Parcelable {
    public boolean selected;

    public SelectedEntitySimpleProfile() {

    }

    protected SelectedEntitySimpleProfile(JSONObject json) {
        super(json);
    }

    public static SelectedEntitySimpleProfile fromJson(JSONObject json) {
        SelectedEntitySimpleProfile profile;
        if(json == null || json == JSONObject.NULL) {
            profile = null;
        } else {
            profile = new SelectedEntitySimpleProfile(json);
        }
        return profile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected SelectedEntitySimpleProfile(Parcel in) {
        super(in);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SelectedEntitySimpleProfile> CREATOR = new SelectedEntitySimpleProfileCreator();
}
