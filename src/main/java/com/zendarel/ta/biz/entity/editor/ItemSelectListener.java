package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.uil.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.ProfileCache;

class ItemSelectListener implements AdapterView.OnItemClickListener
{
	final SegmentFragment owner ;
	
	ItemSelectListener(SegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
     	// Subtracting the header count turns the list position into the adapter index.
     	owner.selectedEntity = owner.getEntityAdapter().getItem((int) (position-owner.entityListView.getHeaderViewsCount()));
     	owner.getEntityAdapter().setSelectedPosition((int) (position-owner.entityListView.getHeaderViewsCount())) ;
     	owner.getEntityAdapter().notifyDataSetChanged() ;
     	
     	// wipe out the previous entity data
     	if (owner.selectedEntity.eid != owner.eid)
     	{
     		owner.reloadEntity(owner.selectedEntity.eid) ;
            ProfileCache.getInstance().clearAll(owner.eid);
        	owner.draftCache = null ;	
        	owner.draftEid = -1 ;
        	owner.labels.clear() ;
     	}
     	ImageLoader.getInstance().displayImage(ImageType.NORMAL.withImageType(owner.selectedEntity.avatarURL),
     			owner.avatarView, ImageOptions.getFadeOptions());
     	owner.eid = owner.selectedEntity.eid ;
     	
     	((ImageView)owner.contentView.findViewById(R.id.btn_tag)).setImageResource(R.drawable.
     			ic_pub_tag_selector) ;
     	
     	// Reset after switching, before the owner and the tag row refresh for the new selection.
     	owner.entityChanged = false ;
     	owner.onEntitySelected() ;
     	owner.refreshTags() ;
	}


}
