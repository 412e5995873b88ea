/*
 * Holds one catalogue item as a media type code plus, depending on that code, a referenced entity,
 * an audio profile or a web link digest. The type is fixed by the constructor, and the setters
 * never check that a payload matches it.
 */
package com.zendarel.ta.net.model.item.entity.segment;

import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

public class CatalogueInfo {
	public EntitySimpleProfile refEntity;
	/**
	 * These are the expected values for type; getType returns whatever int the constructor
	 * received.
	 */
	public static final int MEDIA_TYPE_ENTITY = 0;
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_LINK = 2;
	private int type = -1;
	private AudioProfile audio;
	private WebLinkDigest webLinkDigest;
	
	public CatalogueInfo(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setRefEntity(EntitySimpleProfile refEntity) {
		this.refEntity = refEntity;
	}
	
	public void setAudio(AudioProfile audio) {
		this.audio = audio;
	}
	
	public void setWebLinkDigest(WebLinkDigest webLinkDigest) {
		this.webLinkDigest = webLinkDigest;
	}
	
	public EntitySimpleProfile getRefEntity() {
		return refEntity;
	}
	
	public AudioProfile getAudio() {
		return audio;
	}
	
	public WebLinkDigest getWebLinkDigest() {
		return webLinkDigest;
	}
}
