/*
 * Extends the simple entity data with display, visibility, location and count fields, parsed from
 * the same flat JSON object the base class reads. Two switches come from an optional nested
 * extends object, and the location is parsed from the top-level object. writeToParcel writes the
 * superclass fields first, and the Parcel constructor reads in that same order.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.lbs.Location;

import org.json.JSONObject;

public class EntityProfile extends EntitySimpleProfile implements Parcelable
{
	/**
	 * Int codes 1 to 3 for the visibleType field.
	 */
	public static final class VisibleType
	{
		public static final int PRIVATE = 1;
		public static final int SPECIAL = 2;
		public static final int PUBLIC = 3;
	}
	
	/**
	 * Int codes 1 to 3 for the ownerType field, using the same numbering as VisibleType.
	 */
	public static final class OwnerType
	{
		public static final int PRIVATE = 1;
		public static final int SPECIAL = 2;
		public static final int PUBLIC = 3;
	}
	
	public String bgURL;
	
	public int visibleType;
	
	public int ownerType;
	
	public boolean locatable;
	
	public Location location;
	
	public String relationship;
	
	public int pickedCount;
	
	public int relatedCount;
	
	public int followedCount;
	
	public int ownerCount;
	
	public boolean obtainable;
	
	
	public EntityProfile()
	{
		
	}
	
	protected EntityProfile(JSONObject json)
	{
		super(json);
		
		this.bgURL = json.isNull("bg") ? null :
			json.optString("bg", null);
		
		this.visibleType = json.optInt("visible_type", -1);
		this.ownerType = json.optInt("owner_type", -1);
		// optJSONObject gives null when extends is missing or is not an object, and then both
		// locatable and obtainable stay false.
		JSONObject extendsJson = json.optJSONObject("extends");
		// Any nonzero value counts as on: location_switch 2 gives true, 0 or absent gives false.
		this.locatable = extendsJson != null && extendsJson.optInt("location_switch", 0) != 0;
		this.location = Location.parse(json);
		
		this.relationship = json.isNull("relationship") ? null :
			json.optString("relationship", null);
		// The four counts default to 0 when their keys are absent, so a missing count reads the
		// same as a real zero.
		this.pickedCount = json.optInt("user_rel_num", 0);
		this.relatedCount = json.optInt("entity_rel_num", 0);
		this.followedCount = json.optInt("followed_num", 0);
		this.ownerCount = json.optInt("owner_num", 0);
		
		this.obtainable = extendsJson != null && extendsJson.optInt("obtain_switch", 0) != 0;
	}

	public static EntityProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntityProfile(json);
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
		super.writeToParcel(dest, flags);
		dest.writeString(this.bgURL);
		dest.writeInt(this.visibleType);
		dest.writeInt(this.ownerType);
		// Booleans go out as one byte, 1 or 0, and the Parcel constructor treats any nonzero byte
		// as true.
		dest.writeByte((byte) (this.locatable ? 1 : 0));
		dest.writeParcelable(this.location, 0);
		dest.writeString(this.relationship);
		dest.writeInt(this.pickedCount);
		dest.writeInt(this.relatedCount);
		dest.writeInt(this.followedCount);
		dest.writeInt(this.ownerCount);
		dest.writeByte((byte) (this.obtainable ? 1 : 0));
	}

	public static final Creator<EntityProfile> CREATOR = new Creator<EntityProfile>() {
		public EntityProfile createFromParcel(Parcel source) {
			return new EntityProfile(source);
		}

		public EntityProfile[] newArray(int size)
		{
			return new EntityProfile[size];
		}
	};
	
	protected EntityProfile(Parcel in)
	{
		// super(in) must come first to match the superclass-first write order.
		super(in);
		this.bgURL = in.readString();
		this.visibleType = in.readInt();
		this.ownerType = in.readInt();
		this.locatable = in.readByte() != 0;
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.relationship = in.readString();
		this.pickedCount = in.readInt();
		this.relatedCount = in.readInt();
		this.followedCount = in.readInt();
		this.ownerCount = in.readInt();
		this.obtainable = in.readByte() != 0;
	}
}
