/*
 * Pages through the entities from a RelatedEntityProvider, one page per entity, each showing an
 * avatar, a name with a line under it, and a horizontal list of segments. Each instantiated page
 * gets a new EntityHolder, recorded in a position-keyed map until the pager destroys it.
 * setSegments, refreshSelected, the scroll effects and releaseHolder all reach live pages through
 * that map. Segments belong to one selected position: setSelectedPosition must name the page
 * before setSegments, and the stored list is reapplied if that page is rebuilt. While the pager
 * scrolls, onPageScrolled fades the leaving page's name and slides the entering page's views into
 * place.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.provider.guide.RelatedEntityProvider;
import com.zendarel.ta.biz.widget.horizontalListView.AutoHorizontalListView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.DeviceUtils;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.HashMap;

public class EntityPagerAdapter extends android.support.v4.view.PagerAdapter {

    Context context;
    private ArrayList<SegmentSummary> segments;
    /**
     * -1 means no page is selected, so lookups in holders find nothing until setSelectedPosition
     * is called.
     */
    private int selectedPosition = -1;

    private RelatedEntityProvider provider;
    SegmentListAdapter.OnSegmentActionListener listener;

    /**
     * Holds only pages currently attached to the pager; destroyItem removes them.
     */
    HashMap<Integer, EntityHolder> holders = new HashMap<Integer, EntityHolder>();

    public EntityPagerAdapter(RelatedEntityProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    public void setListener(SegmentListAdapter.OnSegmentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Read from the provider on every call; the pager notices a changed list only after
        // notifyDataSetChanged.
        return provider.getEntities().size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page's root view as the key object, so the key and the view
        // are the same object.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View root = (View) object;
        container.removeView(root);
        // Dropping the holder makes later scroll or segment updates skip this page, and clearing
        // the tag releases the root's reference to the holder.
        holders.remove(position);
        root.setTag(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view reuse: each call inflates a new page.
        EntityHolder holder = new EntityHolder(context);
        container.addView(holder.getRoot());
        holder.bind(provider.getEntityAt(position));
        // Reapplies segments received earlier when the selected page is rebuilt, for example after
        // notifyDataSetChanged has recreated every page.
        if (position == selectedPosition && segments != null) {
            holder.adapter.replaceSegments(segments);
        }
        holders.put(position, holder);
        return holder.getRoot();
    }

    // pages are always recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Keeps the list for pages built later and, if the selected page is live, pushes it in at
     * once. Called before setSelectedPosition, it looks up position -1 and only stores the list.
     */
    public void setSegments(ArrayList<SegmentSummary> segmentSummaries) {
        this.segments = segmentSummaries;
        EntityHolder holder = holders.get(selectedPosition);
        if (holder != null) {
            holder.adapter.replaceSegments(segmentSummaries);
            holder.adapter.notifyDataSetChanged();
        }
    }

    public void refreshSelected() {
        EntityHolder holder = holders.get(selectedPosition);
        if (holder != null) {
            holder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the name of the page at position and moves the views of the following page while the pager scrolls.
     * @param position first visible page
     * @param offset scroll offset from that page
     */
    public void onPageScrolled(int position, float offset) {
        // With offset 0.25 the page at position gets name alpha 0.75, and the next page gets alpha
        // 0.25 and has its views moved.
        EntityHolder holder = holders.get(position);
        if (holder != null) {
            holder.applyAlpha(offset);
        }
        // The last page has no following page to move.
        if (position < getCount() - 1) {
            EntityHolder nextHolder = holders.get(position + 1);
            if (nextHolder != null) {
                nextHolder.applyScroll(offset);
            }
        }
    }

    /**
     * Restores only the name alpha; translations set by applyScroll stay as they are.
     */
    public void releaseHolder(int position) {
        EntityHolder holder = holders.get(position);
        if (holder != null) {
            holder.resetAlpha();
        }
    }


    public class EntityHolder {
        public View root;
        public ImageView avatar;
        public TextView nameView;
        public View lineView;
        public AutoHorizontalListView listView;
        public SegmentListAdapter adapter;
        /**
         * Shapes scroll progress so the entering views ease in and out of their offsets instead of
         * moving linearly.
         */
        private AccelerateDecelerateInterpolator interpolator;
        // enclosing adapter, read by the listeners outside this class
        final EntityPagerAdapter outer = EntityPagerAdapter.this;

        public EntityHolder(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            interpolator = new AccelerateDecelerateInterpolator();
            root = inflater.inflate(R.layout.viewpager_index_entity_item_layout, null);
            root.setTag(this);

            avatar = (ImageView) root.findViewById(R.id.img_entity_avatar);
            nameView = (TextView) root.findViewById(R.id.tv_entity_name);
            lineView = root.findViewById(R.id.view_line);
            listView = (AutoHorizontalListView) root.findViewById(R.id.horizontal_list_view);
            adapter = new SegmentListAdapter(context);
            // Passes the pager's listener as it stands when this page is built; a page built
            // before setListener gets whatever the field held then.
            adapter.setListener(listener);
            listView.setHorizontalAdapter(adapter);
            listView.setScrollFactor(0.5f);
            listView.setOnItemClickListener(new HolderItemClickListener(EntityHolder.this, EntityPagerAdapter.this));
            listView.setGestureListener(adapter);

            // One seventh of the screen width: a 1080 px wide screen gives 154 px after integer
            // division.
            int topMargin = DeviceUtils.getScreenWidth(context) / 7;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, topMargin, 0, 0);
            nameView.setLayoutParams(layoutParams);
            // The line's width depends on the name's measured width, which is known only after
            // layout, so it is set from a one-shot layout listener.
            nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ItemWidthAdjuster(EntityHolder.this,EntityPagerAdapter.this,context));



            // Keeps a 590:364 width-to-height ratio: a 1080 px wide screen gives 1080 * 364 / 590
            // = 666 px after integer division.
            int listItemHeight = DeviceUtils.getScreenWidth(context) * 364 / 590;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams1.height = listItemHeight;
            listView.setLayoutParams(layoutParams1);

        }

        /**
         * Four fixed entity ids use bundled drawables. Three of them also overwrite the entity's
         * name in the profile object itself with a formatted string resource that includes the
         * session's user name. Every other id loads the full-size image from the entity's avatar
         * URL.
         */
        public void bind(UserRelatedEntityProfile profile) {
            Session session = SessionManager.getInstance().getSession();
            // reserved entity ids get built-in avatars
            if (profile.entity.eid == 10002L) {
                avatar.setImageResource(R.drawable.etype_friends);
                profile.entity.name = String.format(context.getString(R.string.label_guide_entity_name_friend), session.uname);
            } else if (profile.entity.eid == 10000L) {
                avatar.setImageResource(R.drawable.etype_personal);
                profile.entity.name = String.format(context.getString(R.string.label_guide_entity_name_self), session.uname);
            } else if (profile.entity.eid == 10001L) {
                avatar.setImageResource(R.drawable.etype_family);
                profile.entity.name = String.format(context.getString(R.string.label_guide_entity_name_home), session.uname);
            } else if (profile.entity.eid == 10003L){
                avatar.setImageResource(R.drawable.guide_default_eavatar);
            } else {
                ImageLoader.getInstance().displayImage(ImageType.ORIG.withImageType(profile.entity.avatarURL), avatar, ImageOptions.getDefaultOptions());
            }
            nameView.setText(profile.entity.name);
            //auto adjust text size
            if (profile.entity.name.length() > 13) {
                nameView.setTextSize(17.0f);
            } else if (profile.entity.name.length() > 11) {
                nameView.setTextSize(19.0f);
            } else if (profile.entity.name.length() > 8) {
                nameView.setTextSize(24.0f);
            } else {
                nameView.setTextSize(32.0f);
            }

            avatar.setOnClickListener(new ProfileClickListener(this, profile));
        }

        public View getRoot() {
            return root;
        }

        /**
         * fades the name out while the page scrolls away, and back in once the scroll settles
         * @param offset scroll offset
         */
        public void applyAlpha(Float offset) {
            // At offset 0 the scroll has settled, so the name animates from its current alpha back
            // to 1 over 100 ms instead of jumping; any other offset sets alpha to 1 - offset.
            if (offset == 0) {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(nameView, "alpha", new float[]{nameView.getAlpha(), 1.0f}).setDuration(100L).start();
            } else {
                nameView.setAlpha(1f * (1 - offset));
            }
        }

        /**
         * fades the name in and moves the name, line and list into place while the page scrolls in
         * @param offset scroll offset
         */
        public void applyScroll(Float offset) {
            // The entering page follows the offset the opposite way: alpha equals the offset, and
            // the views' displacement shrinks as the offset nears 1.
            if (offset == 0) {
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(nameView, "alpha", new float[]{nameView.getAlpha(), 1.0f}).setDuration(100L).start();
            } else {
                nameView.setAlpha(1f * offset);
                // 1 - offset goes through the interpolator, which maps 0 to 0 and 0.5 to 0.5. At
                // offset 0.5, a name whose bottom sits 700 px above the root's bottom moves 2 *
                // 0.5 * 700 = 700 px down, while a list with a 100 px gap moves 50 px.
                translateDouble(nameView,interpolator.getInterpolation(1-offset));
                translateDouble(lineView, interpolator.getInterpolation(1-offset));
                translateUp(listView,interpolator.getInterpolation(1-offset));
            }
        }

        private void translateUp(View view, float multiplier){
            // Displacement is a share of the difference between the root's bottom and the view's
            // bottom; at multiplier 0 the view sits in its laid-out place.
            float mTranslationX = multiplier*(root.getBottom()-view.getBottom());
            view.setTranslationY(1*mTranslationX);
        }

        private void translateDouble(View view,float multiplier){
            // Uses the same share as translateUp but doubled, so the name and line start lower and
            // travel faster than the list.
            float mTranslationX = multiplier*(root.getBottom()-view.getBottom());
            view.setTranslationY(2*mTranslationX);
        }


        public void resetAlpha() {
            nameView.setAlpha(1f);
        }
    }

}
