/*
 * Splits one list of entities into pages of eight, each page a grid backed by its own
 * EntityGridAdapter holding a copy of that page's slice. Taps in a grid go through
 * EntityItemClickListener, which maps them back to the shared list and calls the
 * OnEntityClickListener held here.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;

public class EntityPagerAdapter2 extends PagerAdapter {

    private Context context;
    private ArrayList<UserRelatedEntityProfile> entities;

    OnEntityClickListener listener;

    public EntityPagerAdapter2(Context context, ArrayList<UserRelatedEntityProfile> entities, OnEntityClickListener listener) {
        this.context = context;
        this.entities = entities;
        this.listener = listener;
    }

    // 每页 8 个实体
    @Override
    public int getCount() {
        // The page count is the size divided by eight, rounded up: 17 entities give 2 + 1 = 3
        // pages. A null or empty list gives 0.
        return this.entities != null && !this.entities.isEmpty()
                ? this.entities.size() % 8 == 0
                ? this.entities.size() / 8 : this.entities.size() / 8 + 1 : 0;
    }

    protected UserRelatedEntityProfile getEntity(int position) {
        // Returns null for an index at or past the end instead of throwing.
        return this.entities != null && this.entities.size() > position ? this.entities.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(this.context);

        View view = inflater.inflate(R.layout.viewpager_entities_layout, container, false);
        GridView entitiesView = (GridView) view.findViewById(R.id.gv_entities);
        entitiesView.setOnItemClickListener(new EntityItemClickListener(this, position));

        ListDataAdapter adapter = new EntityGridAdapter(this.context);

        if (this.entities != null && !this.entities.isEmpty()) {
            // The start is clamped to the last index and the end to the size. With 17 entities,
            // page 2 covers index 16 up to 17, a single entity.
            int from = position * 8;
            if (from > this.entities.size() - 1) {
                from = this.entities.size() - 1;
            }
            int to = from + 8;
            if (to > this.entities.size()) {
                to = this.entities.size();
            }
            // The slice is copied into a new list because subList is only a view of the backing
            // list.
            adapter.replaceItems(new ArrayList<>(this.entities.subList(from, to)));
        }
        entitiesView.setAdapter(adapter);

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnEntityClickListener {
        void onEntityClick(UserRelatedEntityProfile profile);
    }
}
