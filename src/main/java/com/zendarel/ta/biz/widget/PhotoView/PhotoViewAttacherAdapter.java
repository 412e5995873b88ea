/*
 * Forwards the attacher's matrix and scale callbacks to the owning PhotoView's listener, passing
 * the view instead of the attacher, and does nothing when no listener is set.
 */
package com.zendarel.ta.biz.widget.PhotoView;

class PhotoViewAttacherAdapter implements PhotoViewAttacher.AttacherListener{
    final PhotoView view;
    PhotoViewAttacherAdapter(PhotoView view){
        this.view=view;
    }
    @Override
    public void onMatrixChanged(PhotoViewAttacher viewAttacher) {
        if (view.listener!=null){
            view.listener.onMatrixChanged(view);
        }
    }
    @Override
    public void onScaleChanged(PhotoViewAttacher viewAttacher) {
        if (view.listener!=null){
            view.listener.onScaleChanged(view);
        }
    }
}
