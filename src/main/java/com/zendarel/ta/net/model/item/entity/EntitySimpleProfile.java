/*
 * Core entity record read from a flat JSON object, with its type codes, names, mood, creator and
 * open flag, which the other entity profiles embed or extend. It can cross Android Parcels and
 * Java serialization, and it reports a media link type. parse returns null for a Java null or
 * JSONObject.NULL; otherwise every absent key takes a default. The Parcel constructor must read
 * fields in the order writeToParcel writes them, and subclasses append their own fields after
 * these.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import java.io.Serializable;

import org.json.JSONObject;

public class EntitySimpleProfile implements Parcelable, MediaLinkable, Serializable
{
	/**
	 * Int codes for the type field, 0 through 11, with 0 named INIT.
	 */
	public static final class Type
	{
		public static final int INIT 			= 0;
		public static final int OTHER 			= 1;
		public static final int PERSON 			= 2;
		public static final int THING 			= 3;
		public static final int PLACE 			= 4;
		public static final int LITER 			= 5;
		public static final int BOOK 			= 6;
		public static final int MUSIC 			= 7;
		public static final int MOVIE 			= 8;
		public static final int RECORDSET 		= 9;
		public static final int GROUP 			= 10;
		public static final int PURSUIT 		= 11;
	}
	
	/**
	 * Int codes for the subType field, 0 through 14, with 0 named INIT.
	 */
	public static final class SubType
	{
		public static final int INIT				= 0;
		public static final int HOME				= 1;
		public static final int TOUR_RECORDSET		= 2;
		public static final int READING_RECORDSET	= 3;
		public static final int MEDIA_RECORDSET		= 4;
		public static final int CHILD				= 5;
		public static final int LOVER				= 6;
		public static final int DORM				= 7;
		public static final int CLASS				= 8;
		public static final int PET					= 9;
		public static final int COLLECTION			= 10;
		public static final int FRIENDS				= 11;
		public static final int SELF				= 12;
		public static final int COUPLE				= 13;
		public static final int GROUP_OTHER			= 14;
	}
	
	public long eid;
	
	public int type;
	
	public int subType;
	
	public String name;
	
	public String avatarURL;
	
	public String mood;
	
	public UserSimpleProfile creator;
	
	public boolean openable;
	
	
	public EntitySimpleProfile()
	{
		
	}
	
	protected EntitySimpleProfile(JSONObject json)
	{
		this.eid = json.optLong("eid", -1L);
		// type defaults to -1 when absent, while subType defaults to 0, which matches
		// SubType.INIT.
		this.type = json.optInt("etype", -1);
		this.subType = json.optInt("sub_etype", 0);
		// The isNull guard makes a missing key and an explicit JSON null both give Java null
		// rather than the text "null".
		this.name = json.isNull("ename") ? null :
			json.optString("ename", null);
		this.avatarURL = json.isNull("eavatar") ? null :
			json.optString("eavatar", null);
		this.mood = json.isNull("mood") ? null :
			json.optString("mood", null);
		// The creator is parsed from the same flat object as the entity keys, not from a nested
		// object.
		this.creator = UserSimpleProfile.parse(json);
		// Any nonzero is_open value counts as open; an absent key counts as 0.
		this.openable = json.optInt("is_open", 0) != 0;
	}
	
	public static EntitySimpleProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntitySimpleProfile(json);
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
	public String getMediaLinkType()
	{
		// The class literal is used, not getClass(), so subclasses such as EntityProfile report
		// this same name.
		return EntitySimpleProfile.class.getName();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(this.eid);
		dest.writeInt(this.type);
		dest.writeInt(this.subType);
		dest.writeString(this.name);
		dest.writeString(this.avatarURL);
		dest.writeString(this.mood);
		dest.writeParcelable(this.creator, 0);
		// The boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
		dest.writeByte((byte) (this.openable ? 1 : 0));
	}
	
	public static final Creator<EntitySimpleProfile> CREATOR = new Creator<EntitySimpleProfile>() {
		public EntitySimpleProfile createFromParcel(Parcel source) {
			return new EntitySimpleProfile(source);
		}

		public EntitySimpleProfile[] newArray(int size)
		{
			return new EntitySimpleProfile[size];
		}
	};
	
	protected EntitySimpleProfile(Parcel in)
	{
		this.eid = in.readLong();
		this.type = in.readInt();
		this.subType = in.readInt();
		this.name = in.readString();
		this.avatarURL = in.readString();
		this.mood = in.readString();
		this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
		this.openable = in.readByte() != 0;
	}
}
