/*
 * Turns a tapped list row into an adapter index, opens that entity and moves the view pager to the
 * same index, so page order must match adapter order.
 */
package com.zendarel.ta.biz.entity.relation;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.UserEntityAdapter;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class UserProfileItemClickListener implements AdapterView.OnItemClickListener 
{
	final IndexFragment owner;
	
	UserProfileItemClickListener(IndexFragment f) 
	{
		owner = f;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// With one header, position 0 becomes -1 and is ignored, and position 3 picks item 2 and
		// page 2.
		position -= owner.listView.getHeaderViewsCount();
		if (position >= 0)
		{
            // The cast requires the owner's adapter to be a UserEntityAdapter.
            UserEntityAdapter adapter = (UserEntityAdapter) owner.getAdapter() ;
            UserRelatedEntityProfile p = adapter.getItem(position) ;
            if (p != null)
            {
            	// show the entity
            	owner.entityProvider.openEntity(p.entity.eid) ;
            	// then select the current view pager item
            	owner.viewPager.setCurrentItem(position, true) ;
            }
		}
	}
}
