/*
 * Bundles an entity with its location, creator, distance and a hidden flag, all read from one flat
 * JSON object, and carries them across Parcels. parse returns null for a Java null or
 * JSONObject.NULL; otherwise absent keys take defaults.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class NearbyEntityProfile implements Parcelable
{
	public EntitySimpleProfile entity;
	
	public Location location;
	
	public UserSimpleProfile creator;
	
	public double distance;
	
	public boolean hasHidden;
	
	
	public NearbyEntityProfile()
	{
		
	}
	
	protected NearbyEntityProfile(JSONObject json)
	{
		// All three sub-objects are parsed from the same flat object, not from nested ones.
		this.entity = EntitySimpleProfile.parse(json);
		this.location = Location.parse(json);
		this.creator = UserSimpleProfile.parse(json);
		// distance defaults to 0 when absent, which reads the same as an entity at zero distance.
		this.distance = json.optDouble("distance", 0D);
		// Any nonzero has_hidden counts as true; an absent key counts as false.
		this.hasHidden = json.optInt("has_hidden", 0) != 0;
	}
	
	public static NearbyEntityProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new NearbyEntityProfile(json);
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
		dest.writeParcelable(this.entity, 0);
		dest.writeParcelable(this.location, 0);
		dest.writeParcelable(this.creator, 0);
		dest.writeDouble(this.distance);
		dest.writeByte((byte) (this.hasHidden ? 1 : 0));
	}

	public static final Creator<NearbyEntityProfile> CREATOR = new Creator<NearbyEntityProfile>() {
		public NearbyEntityProfile createFromParcel(Parcel source) {
			return new NearbyEntityProfile(source);
		}

		public NearbyEntityProfile[] newArray(int size)
		{
			return new NearbyEntityProfile[size];
		}
	};
	
	/**
	 * The read order matches writeToParcel: entity, location, creator, distance, then the hidden
	 * flag byte.
	 */
	protected NearbyEntityProfile(Parcel in)
	{
		this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
		this.distance = in.readDouble();
		this.hasHidden = in.readByte() != 0;
	}
}
