/*
 * Extends the base label data with the entity it belongs to, the creator's uid and two time
 * strings, all read from one flat JSON object. The base constructor reads that JSON first, then
 * EntitySimpleProfile.parse reads the entity keys from the same object. Parceling writes the
 * superclass fields first, and the Parcel constructor must read them back in the same order.
 */
package com.zendarel.ta.net.model.item.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.base.LabelProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class EntityLabelProfile extends LabelProfile implements Parcelable
{
	public EntitySimpleProfile entity;
	
	public UserSimpleProfile creator;
	
	public String createTime;
	
	public String latestUsedTime;
	
	
	public EntityLabelProfile()
	{
		
	}
	
	protected EntityLabelProfile(JSONObject json)
	{
		super(json);
		
		// The entity comes from the same flat object, not a nested one, and is never null here
		// because json is already non-null.
		this.entity = EntitySimpleProfile.parse(json);
		
		// Only the uid is filled from label_cuid, with -1 when it is absent; the creator's other
		// fields keep their defaults.
		this.creator = new UserSimpleProfile();
		this.creator.uid = json.optLong("label_cuid", -1L);
		
		this.createTime = json.isNull("create_time") ? null :
			json.optString("create_time", null);
		
		this.latestUsedTime = json.isNull("latest_used_time") ? null :
			json.optString("latest_used_time", null);
	}

	public static EntityLabelProfile parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new EntityLabelProfile(json);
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
		dest.writeParcelable(this.entity, 0);
		dest.writeParcelable(this.creator, 0);
		dest.writeString(this.createTime);
		dest.writeString(this.latestUsedTime);
	}

	public static final Creator<EntityLabelProfile> CREATOR = new Creator<EntityLabelProfile>() {
		public EntityLabelProfile createFromParcel(Parcel source) {
			return new EntityLabelProfile(source);
		}

		public EntityLabelProfile[] newArray(int size)
		{
			return new EntityLabelProfile[size];
		}
	};

	protected EntityLabelProfile(Parcel in)
	{
		// super(in) must run first so the reads line up with the superclass-first order used in
		// writeToParcel.
		super(in);
		this.entity = in.readParcelable(EntitySimpleProfile.class.getClassLoader());
		this.creator = in.readParcelable(UserSimpleProfile.class.getClassLoader());
		this.createTime = in.readString();
		this.latestUsedTime = in.readString();
	}
}
