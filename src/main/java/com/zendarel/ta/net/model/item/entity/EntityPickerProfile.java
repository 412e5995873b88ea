/*
 * Pairs an entity profile with a relationship string, both read from one flat JSON object, and
 * carries them across Parcels. parse returns null for a Java null or JSONObject.NULL input.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityPickerProfile implements Parcelable
{
	public EntitySimpleProfile picker;
	
	public String relationship;
	
	
	public EntityPickerProfile()
	{
		
	}
	
	protected EntityPickerProfile(JSONObject json)
	{
		// The picker's keys sit in the same object as relationship; since json is non-null here,
		// picker is never null after JSON parsing.
		this.picker = EntitySimpleProfile.parse(json);
		this.relationship = json.isNull("relationship") ? null :
			json.optString("relationship", null);
	}
	
	public static EntityPickerProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntityPickerProfile(json);
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(this.picker, 0);
		dest.writeString(this.relationship);
	}

	public static final Creator<EntityPickerProfile> CREATOR = new Creator<EntityPickerProfile>() {
		public EntityPickerProfile createFromParcel(Parcel source) {
			return new EntityPickerProfile(source);
		}

		public EntityPickerProfile[] newArray(int size)
		{
			return new EntityPickerProfile[size];
		}
	};
	
	/**
	 * The read order matches writeToParcel: the picker first, then the relationship.
	 */
	protected EntityPickerProfile(Parcel in)
	{
		this.picker = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
		this.relationship = in.readString();
	}
}
