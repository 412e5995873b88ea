/*
 * Feeds a ViewPager with one page per TagFilter. Each page is inflated with a title and
 * description from string resources and an image resource, all taken from the filter's fields.
 * Each page view is itself the key returned by instantiateItem, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view. Tapping a page passes its TagFilter
 * to the EntityTypeSelectListener.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.TagFilter;

import java.util.ArrayList;

public class EntityTypePagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<TagFilter> types;
	EntityTypeSelectListener listener;
	
	public interface EntityTypeSelectListener {
		
		void onEntityTypeSelected(TagFilter type);
		
	}
	
    public EntityTypePagerAdapter(Context context, ArrayList<TagFilter> types, EntityTypeSelectListener listener) {
        this.context = context;
        this.types = types;
        this.listener = listener;
    }
	
	@Override
	public int getCount() {
		return types.size();
	}

	protected TagFilter getEntityType(int position) {
		// Returns null past the end or when no list is held, instead of throwing.
		return (types != null && types.size() > position) ? types.get(position) : null;
	}

	
	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.viewpager_entity_type_layout, container, false);
        // The type must be non-null, because the resource reads below dereference it.
        final TagFilter type = getEntityType(position);
        
        TextView titleView = (TextView) v.findViewById(R.id.tv_title);
        // first and third are used as string resource ids and fifth as a drawable id.
        titleView.setText(context.getString(type.first));
        TextView descView = (TextView) v.findViewById(R.id.tv_desc);
        descView.setText(context.getString(type.third));
        ImageView avatarView = (ImageView) v.findViewById(R.id.img_eavatar);
        avatarView.setImageResource(type.fifth);
        
        // The page has to be in the container before it is returned, as PagerAdapter requires of
        // instantiateItem.
        container.addView(v, 0);
        
        v.setOnClickListener(new EntityTypeClickListener(this, type));
        
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
}
