package com.zendarel.ta.biz.widget.PhotoView;

/**
 * this interface mark the view can be zoom
 */
public interface ZoomableView {
}
