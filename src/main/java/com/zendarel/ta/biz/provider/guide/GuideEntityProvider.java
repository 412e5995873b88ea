/*
 * Keeps a lazily built static table of TagFilter entries keyed by type and subtype, and answers
 * lookups, a fixed ordered list, random hints, drawable ids and tag additions from it. Lookups for
 * unknown pairs fall back to the 9/12 entry. The static collections hold the same TagFilter
 * instances, so tags added through addTexts are seen by every later caller in the process.
 * Separately, four fixed entity ids from 10000 to 10003 map to freshly built profiles and avatar
 * images, and getEntityId maps three type pairs back to those ids.
 */
package com.zendarel.ta.biz.provider.guide;

import android.widget.ImageView;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.TagFilter;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GuideEntityProvider {
	/**
	 * Filled on the first getEntityByType call and then reused for every later lookup.
	 */
	private static HashMap<String, TagFilter> entities = new HashMap<String, TagFilter>();
	/**
	 * Holds the same instances as entities, so a tag added through either path appears in both.
	 */
	private static ArrayList<TagFilter> guideEntities = new ArrayList<TagFilter>();
	/**
	 * Created on first use in pickRandomHint and reused afterwards.
	 */
	private static Random random;

	/**
	 * For example, (10, 13) gives "10_13"; the underscore keeps pairs such as (1, 11) and (11, 1)
	 * on different keys.
	 */
	private static String formatKey(int type, int subType) {
		return String.format("%d_%d", type, subType);
	}

	public static TagFilter getEntityByType(int type, int subType) {
		// The table is built only while it is empty, and five entries are added.
		if (entities.size() == 0) {
			entities.put(
					formatKey(9, 12),
					new TagFilter(9, 12, R.string.label_guide_entity_self, R.string.label_guide_create_entity_self,  R.string.label_guide_self_desc, R.drawable.etype_personal,
							R.string.hint_entity_name));
			
			entities.put(
					formatKey(10, 1),
					new TagFilter(10, 1, R.string.label_guide_entity_home, R.string.label_guide_create_entity_home, R.string.label_guide_home_desc, R.drawable.etype_family,
							R.string.hint_entity_name));
			
			entities.put(
					formatKey(10, 13),
					new TagFilter(10, 13, R.string.label_guide_entity_lover, R.string.label_guide_create_entity_lover, R.string.label_guide_lover_desc, R.drawable.etype_lover,
							R.string.hint_entity_name));
			
			entities.put(
					formatKey(10, 11),
					new TagFilter(10, 11, R.string.label_guide_entity_friend, R.string.label_guide_create_entity_friend, R.string.label_guide_friend_desc,  R.drawable.etype_friends,
							R.string.hint_entity_name));
			
			entities.put(
					formatKey(10, 14),
					new TagFilter(10, 14, R.string.label_guide_entity_other, R.string.label_guide_create_entity_other, R.string.label_guide_other_desc, R.drawable.etype_other,
							R.string.hint_entity_name));
		}

		String key = formatKey(type, subType);
		// An unknown pair, for example (3, 4), gets the 9/12 entry instead of null.
		if(entities.containsKey(key)){
			return entities.get(key);			
		} else {
			return entities.get(formatKey(9, 12));
		}
	}
	
	public static ArrayList<TagFilter> getEntities(){
		// Built once in the fixed order 9/12, 10/1, 10/13, 10/11, 10/14. The cached list itself is
		// returned, so a caller that changes it changes it for every later caller.
		if(guideEntities.size()==0){
			guideEntities.add(getEntityByType(9, 12));
			guideEntities.add(getEntityByType(10, 1));
			guideEntities.add(getEntityByType(10, 13));
			guideEntities.add(getEntityByType(10, 11));
			guideEntities.add(getEntityByType(10, 14));
		}	
		
		return guideEntities;		
	}

	public static void addTexts(int type, int subType, ArrayList<String> strs) {
		// Because lookup falls back, tags for an unknown pair are added to the 9/12 entry.
		TagFilter tf = GuideEntityProvider.getEntityByType(type, subType);
		if (tf != null) {
			tf.addTags(strs);
		}
	}
	
	public static int getDrawableId(int type, int subType) {
		TagFilter tf = GuideEntityProvider.getEntityByType(type, subType);
		// Gives the entry's fifth field; an unknown pair gets the 9/12 entry's value.
		return tf == null ? 0 : tf.fifth;
	}
	
	public static String pickRandomHint(int type, int subType) {
		TagFilter tf = GuideEntityProvider.getEntityByType(type, subType);
		
		// The empty string is returned when the entry has no tags.
		String hint = "";
		
		if(tf != null && tf.tags.size() > 0){
			
			if(tf.tags.size() > 1){
				if(random == null){
					random = new Random();
				}
				// nextInt(size) picks an index from 0 to size minus 1; for example, with three
				// tags the index is 0, 1 or 2.
				int index = random.nextInt(tf.tags.size());
				hint = tf.tags.get(index);		
			} else {
				hint = tf.tags.get(0);
			}
		} 
		
		return hint;
	}
	
	public static UserRelatedEntityProfile createProfile(long eid){
		
		// The session's uname is put into the localized name format for ids 10000 to 10002.
		Session session = SessionManager.getInstance().getSession();
		
		// Each fixed id builds a new profile with createUid -1 and seqNo 1 to 4 in id order. Any
		// other id returns null.
		if(eid == 10000L){
			UserRelatedEntityProfile profile = new UserRelatedEntityProfile();
			profile.entity = new EntitySimpleProfile();
			profile.entity.eid = eid;
			profile.entity.type = 9;
			profile.entity.subType = 12;
			profile.entity.name =String.format(MyApplication.getInstance().getString(R.string.label_guide_entity_name_self), session.uname);
			// The avatar URL is the configured image host followed by a fixed path.
			profile.entity.avatarURL = String.format("%s/image/eavatar/personal_3.jpg", UrlConfig.getInstance().imageHost());
			profile.createUid = -1L;
			profile.seqNo=1L;
			return profile;			
		}
		
		if(eid == 10001L){
			UserRelatedEntityProfile profile = new UserRelatedEntityProfile();
			profile.entity = new EntitySimpleProfile();
			profile.entity.eid = eid;
			profile.entity.type = 10;
			profile.entity.subType = 1;
			profile.entity.name = String.format(MyApplication.getInstance().getString(R.string.label_guide_entity_name_home), session.uname);
			profile.entity.avatarURL = String.format("%s/image/eavatar/family_2.jpg", UrlConfig.getInstance().imageHost());
			profile.createUid = -1L;
			profile.seqNo=2L;
			return profile;
		}
		
		if(eid == 10002L){
			UserRelatedEntityProfile profile = new UserRelatedEntityProfile();
			profile.entity = new EntitySimpleProfile();
			profile.entity.eid = eid;
			profile.entity.type = 10;
			profile.entity.subType = 11;
			profile.entity.name = String.format(MyApplication.getInstance().getString(R.string.label_guide_entity_name_friend), session.uname);
			profile.entity.avatarURL = String.format("%s/image/eavatar/friends_1.jpg", UrlConfig.getInstance().imageHost());
			profile.createUid = -1L;
			profile.seqNo=3L;
			return profile;
		}
		if(eid == 10003L){
			UserRelatedEntityProfile profile = new UserRelatedEntityProfile();
			profile.entity = new EntitySimpleProfile();
			profile.entity.eid = eid;
			profile.entity.type = 0;
			profile.entity.subType = 0;
			// This id uses a literal name, and the user name is not put into it.
			profile.entity.name = "我的果实";
			profile.entity.avatarURL = String.format("%s/image/eavatar/friends_1.jpg", UrlConfig.getInstance().imageHost());
			profile.createUid = -1L;
			profile.seqNo=4L;
			return profile;
		}
		
		return null;		
	}
	

	/**
	 * An id outside the four fixed ones leaves the view's current image unchanged.
	 */
	public static void showAvatar(long eid, ImageView iconView) {
		if(eid == 10000L){
			iconView.setImageResource(R.drawable.etype_personal);
		} else
			if(eid == 10001L){
			iconView.setImageResource(R.drawable.etype_family);
		} else 
		if(eid == 10002L){
			iconView.setImageResource(R.drawable.etype_friends);			
		}
		else if(eid == 10003L){
		iconView.setImageResource(R.drawable.guide_default_eavatar);	
		}
		
	}

	public static boolean isGuideEntity(long eid){
		return eid == 10002L 
				|| eid == 10001L 
				|| eid ==10000L
				|| eid ==10003L;
	}
	
	/**
	 * Only three pairs map to an id. Any other pair, including 10/13 and 10/14, returns -1.
	 */
	public static long getEntityId(int type, int subType){
		if(type == 9 && subType == 12 ){
			return 10000L;
		} else if(type == 10 && subType == 1 ){
			return 10001L;
		} else 	if(type == 10 && subType == 11 ){
			return 10002L;
		} else 
			return -1;
	}
}
