/*
 * Reports a tap on an entity-type page to the pager adapter's listener, passing that page's
 * TagFilter. With a null listener the tap does nothing.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.biz.pojo.TagFilter;

class EntityTypeClickListener implements View.OnClickListener {
	
	final EntityTypePagerAdapter pagerAdapter; 
	 final TagFilter entityType;
	 
	 EntityTypeClickListener(EntityTypePagerAdapter pagerAdapter, TagFilter entityType) {
		 this.pagerAdapter = pagerAdapter;
		 this.entityType = entityType;
	 }
	 
	@Override
	public void onClick(View v) {
		if(pagerAdapter.listener != null) {
			pagerAdapter.listener.onEntityTypeSelected(entityType);
		}
	}
}
