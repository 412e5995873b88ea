/*
 * Opens an entity screen from a tap. The profile with eid 10003 opens the type chooser with no
 * arguments. Any other profile opens the create screen, passing its type, subtype and name under
 * entity_type, entity_subtype and entity_name. The body is the same as EntityCardClickListener, so
 * a change must be made in both.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.CreateEntityFragment;
import com.zendarel.ta.biz.entity.CreateEntityTypeFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class EntityOpenClickListener implements View.OnClickListener
{	
	final EntitySimpleProfile profile ;
	final IndexFragment owner ;
	
	EntityOpenClickListener(IndexFragment f, EntitySimpleProfile p)
	{
		owner = f ;
		profile = p ;
	}
	
	@Override
	public void onClick(View view) 
	{
		// 10003 is the placeholder entry for creating a new entity
		if(profile.eid == 10003L)
		{
			ActivityLauncher.open(owner.getActivity(), CreateEntityTypeFragment.class.getName(), null);
		}
		else
		{
			Bundle bundle = new Bundle() ;
			bundle.putInt("entity_type", profile.type) ;
			bundle.putInt("entity_subtype", profile.subType) ;
			bundle.putString("entity_name", profile.name) ;
			ActivityLauncher.open(owner.getActivity(), CreateEntityFragment.class.getName(), bundle);
		}
	}

}
