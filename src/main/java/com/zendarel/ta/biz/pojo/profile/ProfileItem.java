package com.zendarel.ta.biz.pojo.profile;

import java.io.Serializable;

/**
 * A photo of the device's gallery: its media id, its file:// URI (itemName) and its bare path
 * (itemNote).
 */
public class ProfileItem implements Serializable {
    private int itemId;
    private String itemName;
    private String itemNote;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }
}
