package com.zendarel.ta.biz.widget.drawableview;

/**
 * How a DrawableView draws: stroke, whether the canvas edge is outlined, the canvas size (strokes
 * are kept inside it; 0 means the view size) and the zoom range the drawing may be shown at.
 */
public class DrawStyle {

    int strokeColor = 0xFFFF0000;
    float strokeWidth = 10f;
    boolean showCanvasBounds;
    float minZoom = 1f;
    float maxZoom = 1f;
    int canvasWidth;
    int canvasHeight;

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setShowCanvasBounds(boolean showCanvasBounds) {
        this.showCanvasBounds = showCanvasBounds;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }
}
