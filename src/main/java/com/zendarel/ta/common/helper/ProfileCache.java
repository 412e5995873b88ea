/*
 * Caches per-timeline detail data (texts, images, audio, link, segment, location, replies, visit
 * settings, labels, template id and content) as strings in two layers: a HashMap in front of a
 * CacheDao. Each save method turns its value into a string with Gson or Integer.toString, or keeps
 * the string as is, and writes it to the DAO first. It mirrors the string in memory only when that
 * write reports success; a null, empty or (for visit type) negative value deletes the entry
 * instead. Each get method checks memory, falls back to the DAO record and converts the string
 * back where needed. All entries of one timeline share a group id, so clearAll can drop them
 * together.
 */
package com.zendarel.ta.common.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.cache.RequestRecord;
import com.zendarel.ta.db.dao.CacheDao;
import com.zendarel.ta.net.model.item.base.LabelProfile;
import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.AudioProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reached through getInstance, but the constructor is public, and any separately built instance
 * gets its own memoryCache and expireAt.
 */
public class ProfileCache {

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ProfileCache instance;
    
    /**
     * Obtained once in the constructor; every save, load and remove goes through it.
     */
    CacheDao store = null;
    
    /**
     * Prefix of every key and group string; changing it would make lookups build different keys
     * and miss entries already written under the old prefix.
     */
    private String keyPrefix = "s_d";
    
    /**
     * Maps full keys such as s_d_img_42 to the string written to the DAO; values loaded from the
     * DAO on a miss are not copied in here, so such reads go to the DAO again each time.
     */
    private HashMap<String, String> memoryCache;
    
    /**
     * Expiry in epoch seconds, fixed at construction to one year (86400 * 365 = 31,536,000 s) past
     * that moment; every later save reuses it, so an entry saved months after construction still
     * expires at that same instant.
     */
    long expireAt;

    public ProfileCache() {
        expireAt = System.currentTimeMillis() / 1000 + 86400 * 365;
        store = DbManager.getInstance().getOrCreate(CacheDao.class, true);
        
        memoryCache = new HashMap<String, String>();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static ProfileCache getInstance() {
        if (instance == null) {
            synchronized (ProfileCache.class) {
                if (instance == null) {
                    instance = new ProfileCache();
                }
            }
        }

        return instance;
    }
    
    /**
     * Stores the list as a JSON array; a null or empty list removes any existing entry rather than
     * storing an empty array.
     */
    public void saveTextList(long timeLineId, ArrayList<String> textList) {
        String key = String.format("%s_txt_%s", keyPrefix, timeLineId);
        // For timeline 42 the key is s_d_txt_42 and the group is the hashCode of s_d_42, the same
        // group every other save for timeline 42 uses, which lets clearAll(42) remove them all.
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();
        
        if (textList != null && textList.size() > 0) {
            com.google.gson.Gson gson = new Gson();
            String data = gson.toJson(textList);
            
            // Memory is updated only after the DAO accepts the write; a failed write leaves any
            // earlier in-memory value in place.
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            // Both layers are cleared; removing only from memory would let the next get reload the
            // old value from the DAO.
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }
    
    /**
     * Returns null when neither layer holds a non-empty value; otherwise parses the JSON array
     * back into strings.
     */
    public ArrayList<String> getTextList(long timeLineId) {
        String key = String.format("%s_txt_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        // TextUtils.isEmpty treats both a missing key (null) and an empty string as a miss, so
        // either falls back to the DAO.
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                // The cached payload is read from the loaded record's type field.
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // A TypeToken subclass is used because the element type of ArrayList<String> is erased
            // at runtime and Gson needs it to build the list.
            return gson.fromJson(data, new TextListToken(this).getType());
        }
        
        return null;
            
    }

    /**
     * Same scheme as saveTextList under the img tag, e.g. s_d_img_42, so image and text lists of
     * one timeline never overwrite each other.
     */
    public void saveImageList(long timeLineId, ArrayList<String> imageList) {
        String key = String.format("%s_img_%s", keyPrefix, timeLineId);
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();
        
        if (imageList != null && imageList.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(imageList);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }

    /**
     * Memory first, then DAO, parsed with ImageListToken; null on a miss.
     */
    public ArrayList<String> getImageList(long timeLineId) {
        String key = String.format("%s_img_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, new ImageListToken(this).getType());
        }
 
        return null;
    }

    /**
     * A single object, so only null deletes; any non-null AudioProfile is written as a JSON object
     * of its fields.
     */
    public void saveAudio(long timeLineId, AudioProfile audioProfile) {
        String key = String.format("%s_aud_%s", keyPrefix, timeLineId);
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();

        if (audioProfile != null) {
            Gson gson = new Gson();
            String data = gson.toJson(audioProfile);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }

    /**
     * Deserializes straight to AudioProfile.class because no generic type is involved; null when
     * nothing is cached.
     */
    public AudioProfile getAudio(long timeLineId) {
        String key = String.format("%s_aud_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, AudioProfile.class);
        }            
 
        return null;
    }

    /**
     * Stores the link digest as JSON under s_d_link_<id>; passing null deletes it.
     */
    public void saveLink(long timeLineId, WebLinkDigest linkDigest) {
        String key = String.format("%s_link_%s", keyPrefix, timeLineId);
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();
        
        if (linkDigest != null) {
            Gson gson = new Gson();
            String data = gson.toJson(linkDigest);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }

    /**
     * Returns null when no link is cached in either layer.
     */
    public WebLinkDigest getLink(long timeLineId) {
        String key = String.format("%s_link_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, WebLinkDigest.class);
        }                
 
        return null;
    }

    /**
     * Uses the tag r_seg, so timeline 42 maps to s_d_r_seg_42; getSegment builds the identical
     * string to find it.
     */
    public void saveSegment(long timeLineId, SegmentProfile segmentProfile) {
        String key = String.format("%s_r_seg_%s", keyPrefix, timeLineId);
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();
        
        if (segmentProfile != null) {
            Gson gson = new Gson();
            String data = gson.toJson(segmentProfile);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }    
    }

    /**
     * Returns the cached segment parsed from JSON, or null on a miss.
     */
    public SegmentProfile getSegment(long timeLineId) {
        String key = String.format("%s_r_seg_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, SegmentProfile.class);
        }                 
 
        return null;
    }

    /**
     * Caches the timeline's location as an EntitySimpleProfile JSON object under the loc tag; null
     * deletes it.
     */
    public void saveLocation(long timeLineId, EntitySimpleProfile locationProfile) {
        String key = String.format("%s_loc_%s", keyPrefix, timeLineId);
        int group = String.format("%s_%s", keyPrefix, timeLineId).hashCode();

        if (locationProfile != null) {
            Gson gson = new Gson();
            String data = gson.toJson(locationProfile);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }        
    }

    public EntitySimpleProfile getLocation(long timeLineId) {
        String key = String.format("%s_loc_%s", keyPrefix, timeLineId);
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, EntitySimpleProfile.class);
        }                  
 
        return null;
    }

    /**
     * Gson writes the Integer map keys as JSON member names, so key 1 becomes "1"; ReplyMapToken
     * in getReplies turns them back into Integer keys.
     */
    public void saveReplies(long timelineId, HashMap<Integer, EntitySimpleProfile> replies) {
        String key = String.format("%s_re_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (replies != null && replies.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(replies);
            
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }
    
    /**
     * Returns null, not an empty map, when nothing is cached, because an empty map is never
     * stored.
     */
    public HashMap<Integer, EntitySimpleProfile> getReplies(long timelineId) {
        String key = String.format("%s_re_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
        
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }

        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, new ReplyMapToken(this).getType());
        }               
 
        return null;
    }

    /**
     * Stores the number as decimal text; zero and positive values are kept, and any negative value
     * deletes the entry.
     */
    public void saveVisitType(long timelineId, int visitType) {
        String key = String.format("%s_vt_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (visitType >= 0) {
            String data = Integer.toString(visitType);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }
    
    public int getVisitType(long timelineId) {
        String key = String.format("%s_vt_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {        
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {        
            // The stored text is the decimal string written by saveVisitType, parsed back into the
            // same int.
            return Integer.parseInt(data);
        }
        
        // With no stored value the result is 4, so a timeline whose visit type was never saved or
        // was deleted reads as 4, not 0.
        return 4;
    }

    /**
     * Stores the users as a JSON array under the vu tag; a null or empty list deletes the entry.
     */
    public void saveVisitUsers(long timelineId, ArrayList<UserSimpleProfile> visitUsers) {
        String key = String.format("%s_vu_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (visitUsers != null && visitUsers.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(visitUsers);
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }        
    }
    
    /**
     * VisitUserListToken carries the UserSimpleProfile element type so Gson builds those objects
     * instead of generic maps.
     */
    public ArrayList<UserSimpleProfile> getVisitUsers(long timelineId) {
        String key = String.format("%s_vu_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {        
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {        
            Gson gson = new Gson();
            return gson.fromJson(data, new VisitUserListToken(this).getType());
        }
 
        return null;
    }

    /**
     * Stores the group ids as a JSON array of numbers under the vg tag; a null or empty list
     * deletes the entry.
     */
    public void saveVisitGroups(long timelineId, List<Long> visitGroups) {
        String key = String.format("%s_vg_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (visitGroups != null && visitGroups.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(visitGroups);
            
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
        
    }

    public List<Long> getVisitGroups(long timelineId) {
        String key = String.format("%s_vg_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {        
            RequestRecord cache = store.loadCache(key);
        
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // For the List<Long> type Gson builds an ArrayList, which is what the cast expects,
            // and the numbers come back as Long values.
            return (ArrayList<Long>) gson.fromJson(data, new VisitGroupListToken(this).getType());
        }
        
        return null;
    }
    
    /**
     * Serializes the labels from their LabelProfile fields; getLabels reads the same JSON back as
     * EntityLabelProfile elements, so only fields present in the written JSON get filled.
     */
    public void saveLabels(long timelineId, ArrayList<LabelProfile> labels) {
        String key = String.format("%s_lp_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        
        if (labels != null && labels.size() > 0) {
            Gson gson = new Gson();
            String data = gson.toJson(labels);
            
            if (store.saveCacheInGroup(key, data, expireAt, group)) {
                memoryCache.put(key, data);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }
    
    /**
     * Parsed with LabelListToken; null when nothing is cached.
     */
    public ArrayList<EntityLabelProfile> getLabels(long timelineId) {
        String key = String.format("%s_lp_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
            
            if (cache != null) {
                data = cache.type;
            }
        }
        
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            return gson.fromJson(data, new LabelListToken(this).getType());
        }
        
        return null;
    }

    /**
     * The id string is stored as is, without JSON encoding; null or empty removes it.
     */
    public void saveTemplateId(long timelineId, String templateId) {
        String key = String.format("%s_tpl_id_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (!TextUtils.isEmpty(templateId)) {
            
            if (store.saveCacheInGroup(key, templateId, expireAt, group)) {
                memoryCache.put(key, templateId);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }

    public String getTemplateId(long timelineId) {
        String key = String.format("%s_tpl_id_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
            
            if (cache != null) {
                data = cache.type;
            }
        }
        
        // A miss yields an empty string, never null, unlike getTemplateContent.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        return data;
    }

    /**
     * Stores the content verbatim under tpl_c, apart from the id kept under tpl_id for the same
     * timeline.
     */
    public void saveTemplateContent(long timelineId, String templateContent) {
        String key = String.format("%s_tpl_c_%s", keyPrefix, timelineId);
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        if (!TextUtils.isEmpty(templateContent)) { 
            if (store.saveCacheInGroup(key, templateContent, expireAt, group)) {
                memoryCache.put(key, templateContent);
            }
        } else {
            memoryCache.remove(key);
            store.removeCache(key);
        }
    }

    public String getTemplateContent(long timelineId) {
        String key = String.format("%s_tpl_c_%s", keyPrefix, timelineId);
        
        String data = memoryCache.get(key);
        
        if (TextUtils.isEmpty(data)) {
            RequestRecord cache = store.loadCache(key);
            
            if (cache != null) {
                data = cache.type;
            }
        }

        // Here an empty or missing value becomes null, so callers get null for a miss.
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        
        return data;
    }

    /**
     * Empties the whole memory map, not only this timeline's keys, then removes this timeline's
     * group from the DAO; other timelines keep their DAO rows and are reloaded from there on the
     * next get.
     */
    public void clearAll(long timelineId) {
        memoryCache.clear();
        
        // Same group formula as every save, so clearAll(42) targets the hashCode of s_d_42.
        int group = String.format("%s_%s", keyPrefix, timelineId).hashCode();
        
        store.removeGroup(group);
    }

}
