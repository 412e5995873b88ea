package com.zendarel.ta.biz.pojo.profile;

import java.io.Serializable;
import java.util.List;

/**
 * A gallery album: the id and paths of its first photo, its bucket name (groupUrl) and its
 * photos.
 */
public class GroupProfile implements Serializable {
    private int groupId;
    private String groupName;
    private String groupDesc;
    private String groupUrl;
    private List<ProfileItem> items;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public List<ProfileItem> getItems() {
        return items;
    }

    public void setItems(List<ProfileItem> items) {
        this.items = items;
    }
}
