/*
 * Opens photo selection for the album row that was tapped. onItemClick reads that album by
 * position from the fragment's albums list. It packs the album's photos, the album itself and the
 * fragment's selection cap into a Bundle. It then launches PhotoSelectFragment for a result with
 * request code 1, which AlbumListFragment.onActivityResult handles.
 */
package com.zendarel.ta.biz.entity.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ItemList;
import com.zendarel.ta.lib.util.ActivityLauncher;

/**
 * 选择相册，点击进入照片选择页
 */
class AlbumItemClickListener implements AdapterView.OnItemClickListener
{
    final AlbumListFragment fragment;

    AlbumItemClickListener(AlbumListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Bundle args = new Bundle();
        args.putInt("photo_max_select_num", fragment.maxSelectNum);
        ItemList itemList = new ItemList();
        itemList.setItems(fragment.albums.get(position).getItems());
        args.putSerializable("photo_list",
                itemList);
        args.putSerializable("album", fragment.albums.get(position));
        ActivityLauncher.openForResult(fragment, PhotoSelectFragment.class.getName(), args, 1);

    }
}
