package com.zendarel.ta.biz.pojo.profile;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An image to show in the photo browser (label: its URL or file path) together with the size
 * and screen position of the view it was opened from, so the browser can animate out of that
 * view. thumbnail is an optional in-memory preview and does not survive serialization.
 */
public class ViewSnapshot implements Serializable {
    public String label;
    public transient Bitmap thumbnail;
    public int width;
    public int height;
    public int x;
    public int y;

    /**
     * One snapshot per URL. The i-th URL takes the geometry of the i-th view; URLs beyond the
     * views take the last view's.
     */
    public static List<ViewSnapshot> createFromViews(List<String> urls, View... views) {
        List<ViewSnapshot> snapshots = new ArrayList<ViewSnapshot>();
        if (urls != null) {
            int[] location = new int[2];
            for (int i = 0; i < urls.size(); i++) {
                ViewSnapshot snapshot = new ViewSnapshot();
                snapshot.label = urls.get(i);
                if (views != null && views.length > 0) {
                    View view = views[Math.min(i, views.length - 1)];
                    if (view != null) {
                        view.getLocationOnScreen(location);
                        snapshot.x = location[0];
                        snapshot.y = location[1];
                        snapshot.width = view.getWidth();
                        snapshot.height = view.getHeight();
                    }
                }
                snapshots.add(snapshot);
            }
        }
        return snapshots;
    }
}
