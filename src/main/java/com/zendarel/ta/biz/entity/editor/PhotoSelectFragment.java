/*
 * Shows one album's photos in a grid and lets the user pick some. onCreate reads the cap and photo
 * list from the arguments, and onCreateView builds the grid and buttons once. Taps go through
 * PhotoItemClickListener, which calls back into setPhotoSelected. The selection itself is held in
 * the PhotoPicker singleton, so every PhotoSelectFragment instance reads the same set. Confirm and
 * cancel finish the host activity with RESULT_OK or 2, which AlbumListFragment passes on.
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.PhotoGridAdapter;
import com.zendarel.ta.biz.segment.ImagePreviewFragment;
import com.zendarel.ta.biz.base.BaseFragment;
import com.zendarel.ta.biz.pojo.profile.ItemList;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片
 *
 */
public class PhotoSelectFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
    private GridView gridView;
    private Button previewButton, confirmButton;
    /**
     * Album photos from the "photo_list" argument. If it or its items are null, the grid gets no
     * adapter.
     */
    private ItemList photoList;
    PhotoGridAdapter photoAdapter;
    List<ProfileItem> selectedPhotos;
    /**
     * Defaults to 20; AlbumListFragment passes its own cap, which defaults to 30.
     */
    int maxSelectNum = 20;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0, which falls back to 20.
        maxSelectNum = getArguments().getInt("photo_max_select_num");
        if (maxSelectNum == 0)
        {
            maxSelectNum = 20;
        }
        photoList = (ItemList) getArguments().getSerializable("photo_list");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflation and wiring run once; later calls reuse contentView. initGrid needs photoList,
        // which onCreate has already set.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_photoselect, null);
            // 初始化列表
            initGrid();
            rightButton = (Button) contentView.findViewById(R.id.btn_right);
            rightButton.setText(getString(R.string.cancle_lable));
            rightButton.setOnClickListener(this);

            previewButton = (Button) contentView.findViewById(R.id.btn_preview);
            previewButton.setOnClickListener(this);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle2(getString(R.string.title_choose_photo));
        leftButton.setText(getString(R.string.title_album));
    }

    @Override
    public void onStart()
    {

        super.onStart();
        // Runs on every start, after onCreateView has found the buttons, so the count matches
        // PhotoPicker's current state.
        updateDoneButton();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_right:
                // Result 2 means cancel; AlbumListFragment passes it up and finishes.
                getActivity().setResult(2);
                getActivity().finish();
                break;
            case R.id.btn_confirm:

                // The result carries no data; the chosen items stay in PhotoPicker.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case R.id.btn_preview:

                // Builds the preview from each selected item's getItemName, the file-prefixed
                // path, and opens it at position 0. An item that throws is logged and skipped, and
                // the rest are still added.
                ArrayList<String> previewList = new ArrayList<String>();
                int size = PhotoPicker.getInstance().getSelectedItems().size();
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        previewList.add(PhotoPicker.getInstance().getSelectedItems().get(i).getItemName());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                Bundle args = new Bundle();
                args.putStringArrayList("slide_images", previewList);
                args.putInt("slide_position", 0);
                ActivityLauncher.open(getActivity(), ImagePreviewFragment.class.getName(), args, false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public void initGrid()
    {
        gridView = (GridView) contentView.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new PhotoItemClickListener(this));
        if (photoList != null && photoList.getItems() != null)
        {
            // selectedPhotos is the album's whole photo list, not the current selection;
            // PhotoItemClickListener indexes it by grid position.
            selectedPhotos = photoList.getItems();
            photoAdapter = new PhotoGridAdapter(getActivity(), selectedPhotos, gridView);
            gridView.setAdapter(photoAdapter);
        }

    }

    // Lets the grid's click listener change a photo's selection
    static void changeSelection(PhotoSelectFragment fragment, ProfileItem photo, boolean isChecked)
    {
        fragment.setPhotoSelected(photo, isChecked);
    }

    /**
     * Writes the change to the singleton first, then redraws the buttons from the new count.
     */
    private void setPhotoSelected(ProfileItem photo, boolean isChecked)
    {
        PhotoPicker.getInstance().setSelected(photo, isChecked);
        updateDoneButton();
    }

    private void updateDoneButton()
    {
        // With 3 selected and a cap of 20, confirm reads "完成(3/20)" and both buttons are enabled.
        // With none selected, both are greyed, disabled and confirm shows the plain done label.
        if (PhotoPicker.getInstance().getSelectedItems().size() > 0)
        {
            confirmButton.setTextColor(getResources().getColor(R.color.app_default_color));
            previewButton
                    .setTextColor(getResources().getColor(R.color.app_default_color));
            confirmButton.setText(String.format("完成(%d/%d)", PhotoPicker.getInstance()
                    .getSelectedItems().size(), maxSelectNum));
            previewButton.setEnabled(true);
            confirmButton.setEnabled(true);
        }
        else
        {
            confirmButton.setTextColor(getResources().getColor(R.color.color_99));
            previewButton.setTextColor(getResources().getColor(R.color.color_99));
            previewButton.setEnabled(false);
            confirmButton.setEnabled(false);
            confirmButton.setText(getString(R.string.done));
        }
    }

}
