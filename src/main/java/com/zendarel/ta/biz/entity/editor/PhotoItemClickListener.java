/*
 * Toggles a photo's selection when its grid cell is tapped. The selection lives in the PhotoPicker
 * singleton. Changes go through PhotoSelectFragment.changeSelection so the done button's count
 * updates, and then only the tapped cell's check state is redrawn.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.lib.util.PhotoPicker;

/**
 * 选择照片
 */
class PhotoItemClickListener implements AdapterView.OnItemClickListener
{
    final PhotoSelectFragment fragment;

    PhotoItemClickListener(PhotoSelectFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id)
    {
        // position indexes the same list the grid adapter was built from.
        ProfileItem photo = fragment.selectedPhotos.get(position);
        if (PhotoPicker.getInstance().isSelected(photo))
        {
            PhotoSelectFragment.changeSelection(fragment, photo, false);
        }
        else
        {
            // Adding is refused with a toast once the selection size equals maxSelectNum, for
            // example 20 of 20. Deselecting is never blocked. The return skips the cell refresh
            // because nothing changed.
            if (PhotoPicker.getInstance().getSelectedItems().size() == fragment.maxSelectNum)
            {
                Toast.makeText(fragment.getActivity(), "最多选择 " + fragment.maxSelectNum
                        + "张图片！", Toast.LENGTH_SHORT).show();
                return;

            }
            else
            {
                PhotoSelectFragment.changeSelection(fragment, photo, true);
            }
        }
        fragment.photoAdapter.refreshCheckState(position);
    }
}
