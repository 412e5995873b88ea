/*
 * Turns a tap on a grid cell into an entity click by mapping the page and in-page position to a
 * list index at eight entities per page. For example, page 2, cell 3 gives index 19. Out-of-range
 * indexes and a missing listener are ignored.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class EntityItemClickListener implements AdapterView.OnItemClickListener {

    final EntityPagerAdapter2 pager;

    final int page;

    EntityItemClickListener(EntityPagerAdapter2 pager, int page) {
        this.pager = pager;
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserRelatedEntityProfile entity = this.pager.getEntity(this.page * 8 + position);
        if (entity != null && this.pager.listener != null) {
            this.pager.listener.onEntityClick(entity);
        }
    }
}
