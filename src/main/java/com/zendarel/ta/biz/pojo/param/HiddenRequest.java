package com.zendarel.ta.biz.pojo.param;

import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;

/**
 * The values of a hidden segment being composed, collected by the publish screen and handed
 * field by field to SegmentPublisher.
 */
public class HiddenRequest {
    public String reason;
    public long entityId;
    public long userId;
    public long[] userIds;
    public long[] tagIds;
    public String content;
    public Attachment image;
    public Attachment[] images;
    public Attachment voice;
    public Attachment cover;
    public Location location;
    public EntityRelatedEntityProfile relatedEntity;
    public long relatedId;
    public SegmentProfile segment;
    public long segmentId;
    public int sortWeight;
    public int sourceType;
    public int visibility;
    public int maxCount;
    public int priority;
    public String place;
    public String extra;
    public boolean anonymous;
    public boolean enabled;
    public long startTime;
    public long endTime;
}
