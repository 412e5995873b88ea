/*
 * Lists the device's image folders and sends the user on to photo selection. On the first
 * onCreateView, AlbumLoadTask queries MediaStore on a background thread and groups the images by
 * bucket name into the shared albums list. Back on the main thread it binds that list to the
 * PhotoFolderAdapter and at once opens the first album in PhotoSelectFragment. Row taps go through
 * AlbumItemClickListener with the same request code 1. onActivityResult passes a RESULT_OK or 2
 * outcome on to the host activity and finishes it.
 */
package com.zendarel.ta.biz.entity.editor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.ListDataAdapter;
import com.zendarel.ta.biz.adapter.PhotoFolderAdapter;
import com.zendarel.ta.biz.base.XListFragment;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.pojo.profile.GroupProfile;
import com.zendarel.ta.biz.pojo.profile.ItemList;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListFragment extends XListFragment implements View.OnClickListener
{
    /**
     * Albums in display order. They are filled by queryAlbums on a background thread, then read by
     * position in onPostExecute and AlbumItemClickListener. A bucket named "camera" goes to index
     * 0.
     */
    List<GroupProfile> albums = new ArrayList<GroupProfile>();
    private Button confirmButton, previewButton;
    private ContentResolver contentResolver;
    private LinearLayout loadingLayout;
    /**
     * Selection cap passed on to PhotoSelectFragment. It is 30 unless the arguments give a nonzero
     * value.
     */
    int maxSelectNum = 30;

    @Override
    protected ListDataAdapter getAdapter()
    {
        // getAdapter and resetState hand out the same lazily created PhotoFolderAdapter.
        return this.resetState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getInt returns 0 for a missing key, so 0 counts as "not given" and falls back to 30.
        maxSelectNum = getArguments().getInt("photo_max_select_num");
        if (maxSelectNum == 0)
        {
            maxSelectNum = 30;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // contentView is kept across view recreation, so inflating, button wiring and the album
        // scan run only the first time.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_photofolder, null);
            loadingLayout = (LinearLayout) contentView.findViewById(R.id.loadingLay);
            previewButton = (Button) contentView.findViewById(R.id.btn_preview);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            rightButton = (Button) contentView.findViewById(R.id.btn_right);
            rightButton.setText(getString(R.string.label_cancel));
            rightButton.setOnClickListener(this);

            contentResolver = getActivity().getContentResolver();

            // 扫描图片
            albums.clear();
            // The scan runs off the main thread; the list view gets its adapter only in
            // onPostExecute.
            new AlbumLoadTask().execute();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_right:
                // Result code 2 means cancel. onActivityResult passes the same 2 up when the
                // picker is cancelled.
                getActivity().setResult(2);
                getActivity().finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle2(getString(R.string.title_choose_photo));
        this.hideLeftButton();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected ListView getListView()
    {
        // Built on first call, so the click listener is attached once. FOCUS_AFTER_DESCENDANTS
        // lets focusable children in a row take focus before the row itself.
        if (listView == null)
        {
            listView = (ListView) contentView.findViewById(R.id.list_view);
            listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            listView.setOnItemClickListener(new AlbumItemClickListener(this));
        }
        return listView;
    }

    /**
     * Creates the PhotoFolderAdapter on first call and returns that same instance afterwards, cast
     * from the base-class adapter field.
     */
    protected PhotoFolderAdapter resetState()
    {
        if (adapter == null)
            adapter = new PhotoFolderAdapter(this.getActivity());
        return (PhotoFolderAdapter) adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Request code 1 comes from both AlbumItemClickListener and the automatic launch in
            // onPostExecute. On RESULT_OK the returned Intent has no extras. Result 2 is passed
            // up, and any other result leaves this screen open.
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    Intent returnIntent = new Intent();
                    this.getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    this.getActivity().finish();
                }
                else if (resultCode == 2)
                {
                    getActivity().setResult(2);
                    getActivity().finish();
                }

                break;
            default:
                break;
        }
    }

    // 查询相册
    private class AlbumLoadTask extends AsyncTask<Void, Void, Object>
    {
        @Override
        protected Object doInBackground(Void... params)
        {
            return queryAlbums(params);
        }

        protected Object queryAlbums(Void... params)
        {
            // Queries all external images, newest modified first. The first row seen for a bucket
            // therefore supplies that album's cover fields.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    "date_modified DESC");
            // Keys albums by bucket display name, so later rows of the same bucket add to the
            // existing GroupProfile.
            Map<String, GroupProfile> map = new HashMap<String, GroupProfile>();

            if (cursor != null && cursor.moveToFirst())
                do
                {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // Inside a do-while, continue jumps to the moveToNext condition, so a
                    // non-image row is skipped without ending the loop.
                    if (!StringUtils.isImageFile(path))
                    {
                        continue;
                    }

                    String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    List<ProfileItem> photos = new ArrayList<ProfileItem>();
                    ProfileItem photo = new ProfileItem();
                    // Bucket already seen: the album's index in albums is found by equals, with 0
                    // if absent. The photo's name always carries the file prefix and its note
                    // never does. Example: "/sdcard/a.jpg" gives name filePrefix + "/sdcard/a.jpg"
                    // and note "/sdcard/a.jpg".
                    if (map.containsKey(bucket))
                    {
                        GroupProfile album = map.remove(bucket);
                        int index = 0;
                        if (albums.contains(album))
                        {
                            index = albums.indexOf(album);
                        }
                        photo.setItemId(id);
                        if (path.startsWith(UriPrefixes.filePrefix))
                        {
                            photo.setItemName(path);
                            photo.setItemNote(path.substring(UriPrefixes.filePrefix.length()));
                        }
                        else
                        {
                            photo.setItemName(UriPrefixes.filePrefix + path);
                            photo.setItemNote(path);
                        }
                        album.getItems().add(photo);
                        albums.set(index, album);
                        map.put(bucket, album);
                    }
                    else
                    {
                        // First photo of a new bucket: its id becomes groupId, its prefixed path
                        // groupDesc and its raw path groupName, while groupUrl holds the bucket
                        // name.
                        GroupProfile album = new GroupProfile();
                        photos.clear();

                        photo.setItemId(id);
                        photo.setItemName(UriPrefixes.filePrefix + path);
                        photo.setItemNote(path);
                        photos.add(photo);

                        album.setGroupId(id);
                        album.setGroupDesc(UriPrefixes.filePrefix + path);
                        album.setGroupName(path);
                        album.setGroupUrl(bucket);
                        album.setItems(photos);
                        map.put(bucket, album);
                        // A bucket named "camera" in any letter case goes to the front so it opens
                        // by default. Other buckets are appended in the order first seen.
                        if (album.getGroupUrl().equalsIgnoreCase("camera"))
                        {
                            albums.add(0, album);
                        }
                        else
                        {
                            albums.add(album);
                        }
                    }
                }
                while (cursor.moveToNext());

            // The cursor is closed whether or not it had any rows.
            if (cursor != null)
            {
                cursor.close();
            }

            // The result is unused; the data reaches onPostExecute through the albums field.
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            loadingLayout.setVisibility(View.GONE);
            // getActivity() is null once the fragment is detached; then the list is not bound and
            // no picker is opened.
            if (getActivity() != null)
            {
                getListView().setAdapter(resetState());
                resetState().replaceItems(albums);
                resetState().notifyDataSetChanged();
                // With at least one album, the first (camera if present) is opened with the same
                // arguments AlbumItemClickListener uses. With none, only the empty list is shown.
                if (albums.size() > 0)
                {
                    GroupProfile album = albums.get(0);
                    Bundle args = new Bundle();
                    args.putInt("photo_max_select_num", maxSelectNum);
                    ItemList itemList = new ItemList();
                    itemList.setItems(album.getItems());
                    args.putSerializable("photo_list", itemList);
                    args.putSerializable("album", album);
                    ActivityLauncher.openForResult(AlbumListFragment.this, PhotoSelectFragment.class.getName(), args, 1);
                    // 默认选择第一相册
                }
            }
        }
    }
}
