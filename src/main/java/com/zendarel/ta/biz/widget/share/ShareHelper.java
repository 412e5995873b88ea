/*
 * Base for per-platform sharing through ShareSDK. A fill method populates the public title, text,
 * media URLs, share URL and share type from a segment or an entity. A subclass then supplies
 * platform and shareParams and sends through share or its abstract variants. Filling requires a
 * current session, since the share URL embeds its uid.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.FileUtils;
import com.zendarel.ta.lib.util.StringUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.urls.UrlConfig;

public abstract class ShareHelper
{
	public final int titleLimit = 50;

	public final int contentLimit = 500;
	
	public String title;
	public String text;
	public String imageUrl;
	public String audioUrl;
	public String entityUrl;
	public String shareUrl;
	
	public int shareType = 4;
	
	public Platform platform;
	public Platform.ShareParams shareParams;
	
	public ShareHelper()
	{
		ShareSDK.initSDK(MyApplication.getInstance());
	}

	public void share()
	{
		 // platform and shareParams must already be set by the caller or subclass; the share type
		 // chosen by a fill method is copied in just before sending.
		 shareParams.setShareType(shareType);

		platform.share(shareParams);
	}
	
	public abstract void shareWithListener(PlatformActionListener listener);
	public abstract void shareSilently(PlatformActionListener tencentListener);

	public void fillFromSegment(SegmentProfile profile) 
	{
		Session session = SessionManager.getInstance().getSession();
		// Path is /e/{uid}/{eid}/{sid}; entityUrl and shareUrl receive the same string.
		entityUrl = shareUrl = UrlConfig.getInstance().shareUrl("/e/" + session.uid + "/" + profile.entity.eid + "/" + profile.sid);
		
		if(profile.type == 3 )//如果是隐藏消息
		{
			shareType = 4;
			title = String.format(MyApplication.getInstance().getString(R.string.share_hidden_title),
					 profile.entity.name);
			this.text = MyApplication.getInstance().getString(R.string.share_hidden_content);
			
			if(profile.realScenes != null && profile.realScenes.size() > 0 )
			{
				// Only the first real scene's image is used, with its path rewritten.
				imageUrl = replaceEntityPath(profile.realScenes.get(0).discoverURL);
			}
		}
		else
		{
			shareType = 4;
			title = String.format(MyApplication.getInstance().getString(R.string.share_segment_title), profile.entity.name);
			
			// Type 1 shares plain text, with type 1 only when no segment is referenced. Type 2
			// takes the first image. Type 3 takes the audio with share type 5. Other types combine
			// whichever parts are present.
			switch (profile.content.type) 
			{
			case 1:
			{
				text = profile.content.text;
				if (profile.referenceSegment == null) 
				{
					this.shareType = 1;
				}
				break;
			}
			case 2:
			{
				imageUrl = replaceEntityPath(profile.content.imageURLs.get(0));
				break;
			}

			case 3:
			{
				audioUrl = replaceEntityPath(profile.content.audio.audioURL);
				shareType = 5;
				break;
			}
			default:
			{
				text = (profile.content.text == null)?"":profile.content.text;
				
				if( profile.content.imageURLs != null 
						&& profile.content.imageURLs.size() > 0) 
				{
					imageUrl = replaceEntityPath(profile.content.imageURLs.get(0));
				}
				if(profile.content.audio != null 
						&& profile.content.audio.audioURL != null)
				{
					audioUrl = replaceEntityPath(profile.content.audio.audioURL);
					shareType = 5;
				}
				// The web link is appended only when there are no images, no audio and no
				// reference. "%s%s" joins without a separator, so text "Hi" and url "u" give
				// "Hiu".
				if (profile.content.imageURLs == null
						&& profile.content.audio == null
						&& profile.referenceSegment == null 
							&& profile.content.webLinkDigest != null) 
				{
					if(text.length() == 0)
					{
						text = String.format("%s%s",profile.content.webLinkDigest.title, profile.content.webLinkDigest.url);//没有内容
					}
					else {
						text = String.format("%s%s", text, profile.content.webLinkDigest.url);
					}
					this.shareType = 1;
				}
				break;
			}
			}
			
			// Falls back to the entity avatar when no content image was set.
			if(FileUtils.isBlank(imageUrl))//没有内容
			{
				imageUrl = replaceEntityPath(profile.entity.avatarURL);
			}
		}
	}

	public void fillFromEntity(EntitySimpleProfile profile)
	{
		Session session = SessionManager.getInstance().getSession();
		// Same URL scheme as segments but without a segment id. The avatar URL is used without the
		// /e/ to /se/ rewrite.
		entityUrl = shareUrl = UrlConfig.getInstance().shareUrl("/e/" + session.uid + "/" + profile.eid);
		
		imageUrl = profile.avatarURL;
		
		text = profile.mood;

		title = profile.name;
		
		this.shareType = 4;
	}
	
	public static String replaceEntityPath(String url)
	{
		// Rewrites "/e/" to "/se/" through StringUtils.replaceByRegex.
		return StringUtils.replaceByRegex(url, "/e/", "/se/");
	}

}
