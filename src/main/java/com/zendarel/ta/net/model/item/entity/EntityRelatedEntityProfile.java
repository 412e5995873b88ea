/*
 * Pairs a related entity with a relationship string and a sequence number, all read from one flat
 * JSON object, and carries them across Parcels. parse returns null for a Java null or
 * JSONObject.NULL.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityRelatedEntityProfile implements Parcelable
{
	public EntitySimpleProfile relatedEntity;
	
	public String relationship;
	
	public long seqNo;
	
	
	public EntityRelatedEntityProfile()
	{
		
	}
	
	protected EntityRelatedEntityProfile(JSONObject json)
	{	
		// The related entity's keys sit in the same object as relationship and seqnum, so this is
		// never null after JSON parsing.
		this.relatedEntity = EntitySimpleProfile.parse(json);
		this.relationship = json.isNull("relationship") ? null :
			json.optString("relationship", null);
		// seqNo falls back to -1 when seqnum is absent, so a real value can be told apart from a
		// missing one only if real values are never -1.
		this.seqNo = json.optLong("seqnum", -1L);
	}
	
	public static EntityRelatedEntityProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntityRelatedEntityProfile(json);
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
		dest.writeParcelable(this.relatedEntity, 0);
		dest.writeString(this.relationship);
		dest.writeLong(this.seqNo);
	}

	public static final Creator<EntityRelatedEntityProfile> CREATOR = new Creator<EntityRelatedEntityProfile>() {
		public EntityRelatedEntityProfile createFromParcel(Parcel source) {
			return new EntityRelatedEntityProfile(source);
		}

		public EntityRelatedEntityProfile[] newArray(int size)
		{
			return new EntityRelatedEntityProfile[size];
		}
	};
	
	/**
	 * The read order matches writeToParcel: entity, relationship, then the long sequence number.
	 */
	protected EntityRelatedEntityProfile(Parcel in)
	{
		this.relatedEntity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
		this.relationship = in.readString();
		this.seqNo = in.readLong();
	}
}
