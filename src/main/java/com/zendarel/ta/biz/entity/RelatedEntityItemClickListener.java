/*
 * Returns the tapped related entity to the caller of RelatedEntitySearchFragment. It skips header
 * rows and converts the list position to an adapter index. It then wraps the item in a new
 * EntityRelatedEntityProfile under the "entity_profile" extra, sets RESULT_OK and finishes the
 * activity.
 */
package com.zendarel.ta.biz.entity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * 与列表中的某项相关的实体的点击事件
 *
 */
class RelatedEntityItemClickListener implements AdapterView.OnItemClickListener{

    final RelatedEntitySearchFragment fragment;
    RelatedEntityItemClickListener(RelatedEntitySearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows, such as the search bar, are ignored. With one header, position 1 maps to
        // adapter item 0.
        if(position < fragment.listView.getHeaderViewsCount()) {
            return;
        }
        position = position - fragment.listView.getHeaderViewsCount();
        Intent intent = new Intent();
        EntityRelatedEntityProfile eprofile = new EntityRelatedEntityProfile();
        eprofile.relatedEntity = (EntitySimpleProfile) fragment.getAdapter().getItem(position);
        intent.putExtra("entity_profile", eprofile);
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }
}
