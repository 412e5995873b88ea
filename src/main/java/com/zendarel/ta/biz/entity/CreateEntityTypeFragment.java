package com.zendarel.ta.biz.entity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.EntityTypePagerAdapter;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.pojo.TagFilter;
import com.zendarel.ta.biz.provider.guide.GuideEntityProvider;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EbranchType;

/**
 * First step of creating an entity: one page per guide type (self, home, lover, friends, other,
 * from GuideEntityProvider). Tapping a page opens CreateEntityFragment for that type and subtype.
 * An "entity_name" or "ebranch" given to this screen is handed on.
 */
public class CreateEntityTypeFragment extends BaseFragment implements
        EntityTypePagerAdapter.EntityTypeSelectListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_create_entity_type_layout, container, false);
            ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
            pager.setAdapter(new EntityTypePagerAdapter(getActivity(), GuideEntityProvider.getEntities(), this));
            ((CirclePageIndicator) contentView.findViewById(R.id.indicator)).setViewPager(pager);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.entity_type_title));
    }

    /**
     * The guide types map onto the home page's branches; "other" (10/14) has none.
     */
    private static int ebranchOf(TagFilter type) {
        if (type.pageIndex == 9 && type.pageSize == 12) {
            return EbranchType.SELF;
        }
        switch (type.pageSize) {
            case 1:
                return EbranchType.FAMILY;
            case 13:
                return EbranchType.LOVE;
            case 11:
                return EbranchType.FRIENDSHIP;
            default:
                return 0;
        }
    }

    @Override
    public void onEntityTypeSelected(TagFilter type) {
        // TagFilter keeps the type in pageIndex and the subtype in pageSize.
        Bundle args = new Bundle();
        args.putInt("entity_type", type.pageIndex);
        args.putInt("entity_subtype", type.pageSize);
        args.putInt("ebranch", getArguments().getInt("ebranch", ebranchOf(type)));
        args.putString("entity_name", getArguments().getString("entity_name"));
        ActivityLauncher.open(getActivity(), CreateEntityFragment.class.getName(), args);
    }
}
