/*
 * Orders EntityMsgActive items by their latestCreateTime string, largest first, for the sorts in
 * EmsgActiveAdapter.
 */
package com.zendarel.ta.biz.adapter;

import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;

import java.util.Comparator;

class EmsgActiveComparator implements Comparator {

    final EmsgActiveAdapter adapter;
    
    EmsgActiveComparator(EmsgActiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByLatestTime((EntityMsgActive)lhs, (EntityMsgActive)rhs);
    }

    public int compareByLatestTime(EntityMsgActive active1, EntityMsgActive active2) {
        // Negating the string comparison reverses natural order, so "b" sorts before "a". The
        // newest item comes first only when the time strings compare in time order.
        return 0 - active1.latestCreateTime.compareTo(active2.latestCreateTime);
    }

}
