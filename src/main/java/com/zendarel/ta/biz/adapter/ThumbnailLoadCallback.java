package com.zendarel.ta.biz.adapter;

import com.d.a.j;
import com.nostra13.uil.core.ImageLoader;
import com.nostra13.uil.core.d.ImageViewAware;
import com.zendarel.ta.common.display.ImageOptions;

class ThumbnailLoadCallback implements j {
    final ThumbnailLayoutListener parent;

    ThumbnailLoadCallback(ThumbnailLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
    }

    /**
     * b() loads the image again through ImageLoader from the photo's item name into the same view.
     * a() does nothing.
     */
    @Override
    public void b() {
        ImageLoader.a().b(parent.photo.getItemName(), new ImageViewAware(parent.holder.thumbnailView), ImageOptions.getRgbOptions(), null, null);
    }
}
