/*
 * Turns taps on a PhotoViewAttacher's image into callbacks and zoom steps. A single tap inside the
 * displayed image rectangle goes to the photo tap listener as fractions of that rectangle.
 * Otherwise the view tap listener gets raw view coordinates. A double tap steps the scale from
 * minimum to medium to maximum and back, animated around the tap point.
 */
package com.zendarel.ta.biz.widget.PhotoView;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * handle the gesture motion events
 */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener{
    private PhotoViewAttacher attacher;

    public PhotoGestureListener(PhotoViewAttacher attacher){
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean onClicked=false;
        if(attacher!=null){
            ImageView imageView = attacher.getImageView();
            if(attacher.getOnPhotoTapListener()!=null){
                final RectF imagePostition= attacher.getDisplayRect();
                if(imagePostition!=null){
                    final float x = e.getX();
                    final float y = e.getY();

                    // check if the click is in the image position
                    if(imagePostition.contains(x,y)){
                        // Fractions run from 0 to 1 across the display rect: left 100, width 400
                        // and x 300 give 0.5.
                        final float xResponsePercent = (x-imagePostition.left)/imagePostition.width();
                        final float yResponsePercent = (y-imagePostition.top)/imagePostition.height();
                        attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResponsePercent, yResponsePercent);
                        return true;
                    }
                }
            }

            // Reached when there is no photo listener, no display rect, or the tap misses the
            // image; the method then returns false even after calling this listener.
            if(attacher.getOnViewTapListener()!=null){
                attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }
        return onClicked;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean handled=true;
        if(attacher==null){
            handled=false;
        }else {
            // An ArrayIndexOutOfBoundsException from the attacher is swallowed, and the tap is
            // still reported as handled.
            try {
                float scale = attacher.getScale();
                float x = e.getX();
                float y = e.getY();
                // With medium 1.75 and maximum 3, for example: scale 1 goes to 1.75, scale 2 goes
                // to 3, and scale 3 returns to the minimum.
                if (scale < attacher.getMediumScale()){
                    attacher.setScale(attacher.getMediumScale(), x, y, true);
                }else if (scale >= attacher.getMediumScale()
                        && scale < attacher.getMaximumScale()) {
                    attacher.setScale(attacher.getMaximumScale(), x, y, true);
                } else {
                    attacher.setScale(attacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e2) {
            }
        }

        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;   // do nothing
    }
}
