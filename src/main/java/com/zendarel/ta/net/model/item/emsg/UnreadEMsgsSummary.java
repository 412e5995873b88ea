/*
 * Holds a summary of unread messages, read from one flat JSON object and carried across Android
 * Parcels. parse returns null for a Java null or JSONObject.NULL and otherwise builds the object
 * with defaults for absent keys. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.zendarel.ta.net.model.item.emsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendarel.ta.net.model.item.user.UserSimpleProfile;

import org.json.JSONObject;

public class UnreadEMsgsSummary implements Parcelable
{
	public int unreadEMsgCount;
	
	public UserSimpleProfile latestSender;
	
	public int latestEMsgType;
	
	public String latestEMsgDigest;
	
	public String latestCreateTime;
	
	
	public UnreadEMsgsSummary()
	{
		
	}
	
	protected UnreadEMsgsSummary(JSONObject json)
	{
		this.unreadEMsgCount = json.optInt("unreadn", 0);
		
		// The sender is built from flat latest_* keys, not from a nested object, so it is never
		// null after JSON parsing; uid falls back to -1 when latest_uid is absent.
		this.latestSender = new UserSimpleProfile();
		this.latestSender.uid = json.optLong("latest_uid", -1L);
		// The isNull guard turns both a missing key and an explicit JSON null into Java null;
		// org.json's optString alone would return the text "null" for a JSON null.
		this.latestSender.name = json.isNull("latest_uname") ? null :
			json.optString("latest_uname", null);
		this.latestSender.avatarURL = json.isNull("latest_uavatar") ? null :
				json.optString("latest_uavatar", null);
		
		this.latestEMsgType = json.optInt("latest_msg_type", -1);
		this.latestEMsgDigest = json.isNull("latest_msg_digest") ? null :
			json.optString("latest_msg_digest", null);
		this.latestCreateTime = json.isNull("latest_time") ? null :
			json.optString("latest_time", null);
	}

	public static UnreadEMsgsSummary parse(JSONObject json)
	{
		if (json != null && json != JSONObject.NULL)
		{
			return new UnreadEMsgsSummary(json);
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
		dest.writeInt(this.unreadEMsgCount);
		dest.writeParcelable(this.latestSender, 0);
		dest.writeInt(this.latestEMsgType);
		dest.writeString(this.latestEMsgDigest);
		dest.writeString(this.latestCreateTime);
	}

	public static final Creator<UnreadEMsgsSummary> CREATOR = new Creator<UnreadEMsgsSummary>() {
		public UnreadEMsgsSummary createFromParcel(Parcel source) {
			return new UnreadEMsgsSummary(source);
		}

		public UnreadEMsgsSummary[] newArray(int size)
		{
			return new UnreadEMsgsSummary[size];
		}
	};
	
	/**
	 * The read order matches writeToParcel (count, sender, type, digest, time); changing one
	 * without the other shifts every later field.
	 */
	protected UnreadEMsgsSummary(Parcel in)
	{
		this.unreadEMsgCount = in.readInt();
		this.latestSender = in.readParcelable(UserSimpleProfile.class.getClassLoader());
		this.latestEMsgType = in.readInt();
		this.latestEMsgDigest = in.readString();
		this.latestCreateTime = in.readString();
	}
}
