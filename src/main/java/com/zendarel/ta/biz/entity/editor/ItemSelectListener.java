/*
 * Handles a tap in the entity list. It picks the tapped entity, highlights it and loads its
 * avatar. When the entity differs from the current one, it saves a draft under the new eid, clears
 * the old eid's cache and resets related profile and labels. It then adopts the new eid and swaps
 * the list for the entity header.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.ProfileCache;

class ItemSelectListener implements AdapterView.OnItemClickListener
{
	final PublishSegmentFragment owner ;
	
	ItemSelectListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
     	// Header rows shift list positions, so the header count is subtracted: with one header, a
     	// tap at position 3 picks adapter item 2.
     	owner.entity = owner.getEntityAdapter().getProfile(position-owner.entityListView.getHeaderViewsCount());
     	owner.getEntityAdapter().setHighlightPosition(position-owner.entityListView.getHeaderViewsCount()) ;
     	owner.getEntityAdapter().notifyDataSetChanged() ;
     	
     	// wipe out the previous entity data
     	if (owner.entity.eid != owner.eid)
     	{
     		owner.saveDraft(owner.entity.eid) ;
            // This still uses the old owner.eid, which is reassigned only after the cache is
            // cleared.
            ProfileCache.getInstance().clearAll(owner.eid);
        	owner.relatedEntityProfile = null ;	
        	owner.labelOwnerEid = -1 ;
        	owner.labels.clear() ;
     	}
     	ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(owner.entity.avatarURL),
     			owner.entityAvatarView, ImageOptions.getFadeOptions());
     	owner.eid = owner.entity.eid ;
     	
     	((ImageView)owner.contentView.findViewById(R.id.btn_tag)).setImageResource(R.drawable.
     			ic_pub_tag_selector) ;
     	
     	// Reset after switching, before the entity header shows and the entity list hides.
     	owner.mustCheckIdentity = false ;
     	// Both run after eid and mustCheckIdentity are updated.
     	owner.showEntityHeader() ;
     	owner.hideEntityList() ;
	}


}
