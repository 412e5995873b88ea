/*
 * An ImageView that hands zooming and panning to a PhotoViewAttacher. The view itself always uses
 * MATRIX scaling, while the requested scale type is held by the attacher. Each image change calls
 * attacher.update. A PhotoViewListener set here receives matrix and scale changes through
 * PhotoViewAttacherAdapter.
 */
package com.zendarel.ta.biz.widget.PhotoView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView implements ZoomableView{
    private final PhotoViewAttacher attacher;
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The view's real scale type stays MATRIX; the setScaleType override below goes to the
        // attacher instead.
        super.setScaleType(ScaleType.MATRIX);

        attacher = new PhotoViewAttacher(this);
        attacher.setAttacherListener(new PhotoViewAttacherAdapter(this));

        // A scale type set while the super constructor ran is stored in pendingScaleType. Because
        // that field has no initializer, it keeps the value after super returns, and the value is
        // applied here.
        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return attacher.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the attacher is still null while the super constructor runs
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * it use to handle the long click events
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Hands the listener to the attacher rather than registering it on the view.
        attacher.setOnLongClickListener(l);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Lets the attacher clean up before the view detaches from the window.
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

    /**
     * Package-private so PhotoViewAttacherAdapter can read it; while it is null, no callbacks are
     * made.
     */
    PhotoViewListener listener;
    public interface PhotoViewListener{
        public void onMatrixChanged(PhotoView photoView);
        public void onScaleChanged(PhotoView photoView);
    }

    public void setListener(PhotoViewListener listener) {
        this.listener = listener;
    }
}
