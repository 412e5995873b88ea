package com.zendarel.ta.biz.pojo.profile;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a photo list so it can travel as one Serializable argument.
 */
public class ItemList implements Serializable {
    private List<ProfileItem> items;

    public List<ProfileItem> getItems() {
        return items;
    }

    public void setItems(List<ProfileItem> items) {
        this.items = items;
    }
}
