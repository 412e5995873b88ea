/*
 * Forwards each matrix change of a preview PhotoView to the adapter's OnPhotoTapListener, if one
 * is set, and ignores scale changes.
 */
package com.zendarel.ta.biz.adapter;

import com.zendarel.ta.biz.widget.PhotoView.PhotoView;

class PhotoTapCallback implements PhotoView.PhotoViewListener {
    final PhotoPreviewAdapter adapter;

    PhotoTapCallback(PhotoPreviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMatrixChanged(PhotoView view) {
        if (adapter.listener != null) {
            adapter.listener.onPhotoTap();
        }
    }

    @Override
    public void onScaleChanged(PhotoView view) {

    }
}
