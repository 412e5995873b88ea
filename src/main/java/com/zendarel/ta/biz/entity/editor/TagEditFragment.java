/*
 * Lets the user choose labels for entity eid. The upper group holds the chosen labels, and the
 * lower group lists labels loaded from the server. Toggling a lower tag adds it to or removes it
 * from labels and redraws the upper group. A tag appended in the upper group is created on the
 * server, and the reply writes its id back. Save returns the upper group's tags and eid as
 * RESULT_OK. A back press deletes on the server each chosen label that is not among the loaded
 * ones.
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BaseActivity;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.widget.TagGroup;
import com.zendarel.ta.biz.widget.TagGroup.TagView;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.entity.LabelsLoader;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.LabelProfile;

import java.util.ArrayList;

/**
 * 生成标签，并修改之
 *
 */
public class TagEditFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackPressListener,
        TagGroup.OnTagChangeListener, TagGroup.OnTagDragListener , RequestManager.RequestListener
{
	/**
	 * Upper group of chosen labels; canDelete allows deletion only here.
	 */
	private TagGroup editTagGroup ;
	/**
	 * Lower group built from all; its child at index j shows all.get(j), which the check loops
	 * rely on.
	 */
	private TagGroup chooseTagGroup ;
    
	/**
	 * The single getLabels request asks for this many; no further page is requested.
	 */
	private static int PAGE_SIZE = 50 ;
	/**
	 * Chosen labels; reassigned from editTagGroup.getTags() after appends and deletes, changed in
	 * place by toggles.
	 */
	private ArrayList<LabelProfile> labels ;
	/**
	 * Empty until the list reply arrives, so earlier lookups in it match nothing.
	 */
	private ArrayList<LabelProfile> all = new ArrayList<LabelProfile>(0) ;
	private long eid ;
	/**
	 * Set when save finds pending changes; the next add-label reply then finishes with the result.
	 */
	private boolean submitPending = false ;

	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState) ;
        // May be null when the argument is missing; onCreateView replaces null with an empty list.
        labels = getArguments().getParcelableArrayList("label_profiles") ;
        eid = getArguments().getLong("eid") ;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// contentView is kept across view recreation, so setup and the label request run only on
    	// the first inflate.
    	if (contentView == null)
    	{
		    contentView = inflater.inflate(R.layout.fragment_add_tag_layout, container, false);
		    contentView.findViewById(R.id.btn_left).setOnClickListener(this) ;
		    contentView.findViewById(R.id.btn_right).setOnClickListener(this) ;
		    editTagGroup = (TagGroup)contentView.findViewById(R.id.edit_tag_group);
		    editTagGroup.setOnTagChangeListener(this) ;
		    editTagGroup.setOnTagDragListener(this) ;
		    if (labels != null)
		    {
			    editTagGroup.setTags(labels);
		    }
		    else
		    {
			    labels = new ArrayList<LabelProfile>();
		    }
		    chooseTagGroup = (TagGroup)contentView.findViewById(R.id.choose_tag_group);
		    chooseTagGroup.setOnTagDragListener(this) ;
		    chooseTagGroup.setOnTagChangeListener(this) ;
		    
		    // request labels
		    Session session = SessionManager.getInstance().getSession() ;
		    // This fragment is the listener, so the reply arrives in onRequestFinished.
		    getApiClient().execute(ApiRequests.getLabels(session.sessionId, session.uid, eid , 0, 0, PAGE_SIZE), this) ;
    	}
	    return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) 
    {
		super.onViewCreated(view, savedInstanceState) ;
		rightButton.setText("保存") ;
		setTitle2(getString(R.string.add_tag)) ;
	}


	@Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and cleared in onPause.
        getBaseActivity().setBackPressListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().setBackPressListener(null);
    }

	@Override
	public void onClick(View v) 
	{	
		switch (v.getId())
		{
		case R.id.btn_right:
			// With pending changes, only the flag is set; finishing moves to the add-label reply.
			if (editTagGroup.hasPendingChanges())
			{
				submitPending = true ;
				break ;
			}
			ArrayList<LabelProfile> labels = editTagGroup.getTags() ;
	        Intent data = new Intent() ;
            data.putExtra("label_profiles", labels) ;
            data.putExtra("eid", eid) ;
            getActivity().setResult(Activity.RESULT_OK, data) ;
            getActivity().finish();
            break ;
         default:
            super.onClick(v) ;
		}
	}

    @Override
    public boolean allowBackPress()
    {
    	// delete the obsolete entries
	    Session session = SessionManager.getInstance().getSession() ;
	    // Each chosen label whose id is absent from all is deleted without a listener: chosen ids
	    // {5, 9} with loaded ids {5} send one delLabel for 9. Returning true still lets back
	    // proceed.
	    for (int i = 0; i < labels.size(); ++i)
	    {
	    	boolean match = false ;
	    	for (int j = 0; j < all.size(); ++j)
	    	{
	    		if (labels.get(i).labelId == all.get(j).labelId)
	    		{
	    			match = true ;
	    			break ;
	    		}
	    	}
	    	if (!match)
	    	{
	    		getApiClient().execute(ApiRequests.delLabel(session.sessionId, session.uid, labels.get(i).labelId), null) ;
	    	}
	    }
        
	    return true ;
    }
    
	@Override
	public void onAppend(TagGroup tagGroup, TagView tagView) 
	{

		LabelProfile label = (LabelProfile) tagView.getTag() ;
		// Case 14057 writes the returned id into the last entry of labels, so this refresh must
		// come before the reply.
		labels = editTagGroup.getTags() ;
		Session session = SessionManager.getInstance().getSession() ;
	    getApiClient().execute(ApiRequests.addLabel(session.sessionId, session.uid, eid, label.label), this) ;
	}

	@Override
	public boolean canDelete(TagGroup tagGroup, TagView tagView) {
		return (tagGroup == editTagGroup);
	}

	@Override
	public boolean onTagDragStart(TagGroup tagGroup, TagView tagView) 
	{
		// Dragging is allowed in both groups.
		return true ;
	}

	@Override
	public void onDelete(TagGroup tagGroup, TagView tagView) 
	{
		LabelProfile label = (LabelProfile)tagView.getTag() ;
		boolean match = false ;	

    	// Only labels missing from all are deleted on the server; loaded labels are just unchecked
    	// below.
    	for (int j = 0; j < all.size(); ++j)
    	{
    		if (label.labelId == all.get(j).labelId)
    		{
    			match = true ;
    			break ;
    		}
    	}
	    if (!match)
	    {
	    	Session session = SessionManager.getInstance().getSession() ;
	    	getApiClient().execute(ApiRequests.delLabel(session.sessionId, session.uid, label.labelId), this) ;
	    }
	    
        labels = editTagGroup.getTags() ;
        
	    for (int i = 0; i < all.size(); ++i)
	    {
	    	if (label.labelId == all.get(i).labelId)
	    	{
	    		// Index i in all equals the child index in chooseTagGroup.
	    		TagView tagView1 = (TagView) chooseTagGroup.getChildAt(i);
	    		tagView1.setChecked(false) ;
	            break;
	    	}
	    }
	}

	@Override
	public void onTagDragEnd(TagGroup tagGroup, TagView tagView) 
	{
		
	}

	public boolean onTagLongPress(TagGroup tagGroup, TagView tagView) {
		return false;
	}

	@Override
	public void onTagToggled(TagGroup tagGroup, TagView tagView) 
	{
		// Only toggles in the lower group are handled.
		if(tagGroup == chooseTagGroup)
		{
			LabelProfile label = (LabelProfile) tagView.getTag();
			boolean tagToRemove = false ;
			// A label already chosen is removed and unchecked; otherwise it is appended and
			// checked. Either way the upper group is rebuilt from labels.
			for(int i = 0; i < labels.size(); ++i)
			{
				if(label.labelId == labels.get(i).labelId)
				{
					tagToRemove = true ;
					tagView.setChecked(false) ;
					labels.remove(i) ;
            	    editTagGroup.setTags(labels) ;
					break ;
				}
			}
			if(!tagToRemove)
			{
				tagView.setChecked(true) ;
				labels.add(label) ;
				editTagGroup.setTags(labels) ;
        	}
        }
    }

	@Override
	public void onRequestFinished(Request request, Bundle data) 
	{
		StateCode state = data.getParcelable(ResponseKeys.retCode) ;
		if (!state.isSystemError()) 
		{
			handleServiceError(request, data) ;
		}

		switch (request.getRequestType()) 
		{
			// label list loaded
			case 14059:
				ArrayList<LabelProfile> one_page = data.getParcelableArrayList(LabelsLoader.labelsKey);
				// Without a list in the reply, all keeps its previous value (empty on first load),
				// and the lower group is set to that.
				if (one_page != null)
				{
				    all = data.getParcelableArrayList(LabelsLoader.labelsKey) ;
				}
    	    	chooseTagGroup.setTags(all) ;
		    	// Checks each lower tag whose id is already chosen.
		    	for (int i = 0; i < labels.size(); ++i)
			    {
		        	for (int j = 0; j < all.size(); ++j)
				    {
		        	    if (labels.get(i).labelId == all.get(j).labelId)
			            {
		        	    	 TagView tagView = (TagView) chooseTagGroup.getChildAt(j);
		        	    	 tagView.setChecked(true) ;
			            }
				    }
			    }
				break ;
				
			// label added
			case 14057:
			{
			    // A returned id equal to an earlier chosen label marks a duplicate: chosen ids {3,
			    // 7} with new id 3 drop the new last entry.
			    long new_id = data.getLong("label_id") ;
			    labels.get(labels.size()-1).labelId = new_id ;
			    boolean match = false ;
		    	for (int j = 0; j < labels.size()-1; ++j)
		    	{
		    		if (labels.get(labels.size()-1).labelId == labels.get(j).labelId)
		    		{
		    			match = true ;
		    			break ;
		    		}
		    	}
			    if (match)
			    {
			    	labels.remove(labels.size()-1) ;
			    	editTagGroup.setTags(labels) ;
			    }
			    else
			    {
			    	// The lower checks are reapplied because the new label may match a loaded one.
			    	for (int i = 0; i < labels.size(); ++i)
				    {
			        	for (int j = 0; j < all.size(); ++j)
					    {
			        	    if (labels.get(i).labelId == all.get(j).labelId)
				            {
			        	    	 TagView tagView = (TagView) chooseTagGroup.getChildAt(j);
			        	    	 tagView.setChecked(true) ;
				            }
					    }
				    }
			    }
			    
			    // The result uses editTagGroup's tags, which already reflect any duplicate
			    // removal.
			    if (submitPending)
			    {
			    	ArrayList<LabelProfile> selected = editTagGroup.getTags() ;
			        Intent ret = new Intent() ;
		            ret.putExtra("label_profiles", selected) ;
		            ret.putExtra("eid", eid) ;
		            getActivity().setResult(Activity.RESULT_OK, ret) ;
		            getActivity().finish();
			    }
					
			}
			break ;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int errorType, int statusCode) 
	{
		showRequestError(request, data, errorType, statusCode) ;
	}
}
