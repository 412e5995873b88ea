/*
 * Holds one description of an entity type, with an id, the type code, text and an image URL read
 * from a flat JSON object, and carries it across Parcels. parse returns null for a Java null or
 * JSONObject.NULL input.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityTypeDescription implements Parcelable
{
	public long id;
	
	public int type;
	
	public String description;
	
	public String avatarURL;
	
	
	public EntityTypeDescription()
	{
		
	}
	
	protected EntityTypeDescription(JSONObject json)
	{
		// id and type fall back to -1 when absent; the two strings become null when missing or
		// JSON null.
		this.id = json.optLong("et_desc_id", -1L);
		this.type = json.optInt("etype", -1);
		this.description = json.isNull("et_desc") ? null :
			json.optString("et_desc", null);
		this.avatarURL = json.isNull("et_desc_url") ? null :
			json.optString("et_desc_url", null);
	}
	
	public static EntityTypeDescription parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntityTypeDescription(json);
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
		dest.writeLong(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.description);
		dest.writeString(this.avatarURL);
	}
	
	/**
	 * The creator rebuilds instances through the Parcel constructor, which reads id, type,
	 * description and URL in the same order writeToParcel writes them.
	 */
	public static final Creator<EntityTypeDescription> CREATOR = new Creator<EntityTypeDescription>()
	{
		@Override
		public EntityTypeDescription createFromParcel(Parcel source)
		{
			return new EntityTypeDescription(source);
		}

		@Override
		public EntityTypeDescription[] newArray(int size)
		{
			return new EntityTypeDescription[size];
		}
	};
	
	/**
	 * Reading out of this order would misread the long id and every field after it.
	 */
	protected EntityTypeDescription(Parcel in)
	{
		this.id = in.readLong();
		this.type = in.readInt();
		this.description = in.readString();
		this.avatarURL = in.readString();
	}
}
