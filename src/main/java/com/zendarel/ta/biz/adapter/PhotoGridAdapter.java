/*
 * Fills a grid with phone photos for the user to pick, showing each ProfileItem's thumbnail and a
 * check mark that follows PhotoPicker's selection. Thumbnails load through Picasso from the
 * MediaStore thumbnail URI, sized to the cell. If the cell has no width yet,
 * ThumbnailLayoutListener waits for layout before loading. A failed load falls back to ImageLoader
 * through OriginalLoadCallback or ThumbnailLoadCallback. refreshCheckState redraws one visible
 * cell's check mark without rebinding the grid.
 */
package com.zendarel.ta.biz.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.common.display.ImageTransforms;
import com.zendarel.ta.lib.util.PhotoPicker;

import java.util.List;

/**
 * 照片列表适配器，用户从手机中选择照片。
 */
public class PhotoGridAdapter extends BaseAdapter {
    /**
     * Package-private so ThumbnailLayoutListener can pass it to Picasso.
     */
    Context context;
    private List<ProfileItem> photos;
    private GridView gridView;

    public PhotoGridAdapter(Context context, List<ProfileItem> photos, GridView gridView) {
        this.context = context;
        this.photos = photos;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void refreshCheckState(int position) {
        int firstIndex = gridView.getFirstVisiblePosition();
        // Grid children are only the visible cells, so the position is shifted by the first
        // visible one: with first visible 20, position 23 is child 3. The position must be on
        // screen.
        PhotoViewHolder holder = (PhotoViewHolder) gridView.getChildAt(position - firstIndex).getTag();
        ProfileItem profileItem = photos.get(position);
        if (PhotoPicker.getInstance().isSelected(profileItem)) {
            holder.checkView.setImageResource(R.drawable.ic_check_on);
        } else {
            holder.checkView.setImageResource(R.drawable.ic_radiobutton_false);
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        PhotoViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == view) {
            holder = new PhotoViewHolder();
            view = inflater.inflate(R.layout.item_selectphoto, null);
            holder.thumbnailView = (ImageView) view.findViewById(R.id.imageView);
            holder.checkView = (ImageView) view.findViewById(R.id.selectImage);
            view.setTag(holder);
        } else {
            holder = (PhotoViewHolder) view.getTag();
        }

        ProfileItem profileItem = photos.get(i);
        if (PhotoPicker.getInstance().isSelected(profileItem)) {
            holder.checkView.setImageResource(R.drawable.ic_check_on);
        } else {
            holder.checkView.setImageResource(R.drawable.ic_radiobutton_false);
        }

        if (null != profileItem) {
            // The item id becomes the last path segment of the external thumbnails content URI.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, profileItem.getItemId());
            // Width 0 means the cell has not been laid out yet, and resize needs a real size, so
            // the load waits for layout.
            if (holder.thumbnailView.getWidth() <= 0) {
                holder.thumbnailView.getViewTreeObserver().addOnGlobalLayoutListener(new ThumbnailLayoutListener(this, holder, uri, profileItem));
            } else {
                Picasso.with(context).load(uri).placeholder(R.color.light_gray_bg_color).error(R.drawable.default_loading).resize(holder.thumbnailView.getWidth(), holder.thumbnailView.getHeight()).centerCrop().transform(ImageTransforms.createSquare(profileItem.getItemNote())).into(holder.thumbnailView, new OriginalLoadCallback(this, profileItem, holder));
            }
        }
        return view;
    }

    public class PhotoViewHolder {
        public ImageView thumbnailView, checkView;
    }
}
