/*
 * A pager adapter that shows full-screen previews, one page per image path. Each page is inflated
 * fresh and loaded through ImageLoader. Photo changes are reported to the OnPhotoTapListener
 * through PhotoTapCallback.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.biz.widget.PhotoView.PhotoView;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.DeviceUtils;

import java.util.List;

/**
 * 图片预览适配器
 */
public class PhotoPreviewAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    OnPhotoTapListener listener;
    private List<String> paths;

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    public PhotoPreviewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.preview_view, null);

        PreviewHolder holder = new PreviewHolder();
        layout.setTag(holder);
        holder.photoView = (PhotoView) layout.findViewById(R.id.photo_view);
        holder.progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        // PhotoTapCallback reads this adapter's listener when it fires, so a listener set after
        // the page exists is still used.
        holder.photoView.setListener(new PhotoTapCallback(this));

        //加载图片
        if (paths != null) {
            String path = paths.get(position);
            if(!path.startsWith(UriPrefixes.filePrefix)) {
                if(path.startsWith("/")) {
                    path = "file:/" + path;
                } else {
                    path = UriPrefixes.filePrefix + path;
                }
            }
            ImageLoader.getInstance().displayImage(path, holder.photoView, ImageOptions.getHeaderOptions());
        }
        //加入容器
        container.addView(layout, DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself, so a page matches only by identity.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // changed paths list is shown.
        return PagerAdapter.POSITION_NONE;
    }

    private class PreviewHolder {
        ProgressBar progressBar;
        PhotoView photoView;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap();
    }
}
