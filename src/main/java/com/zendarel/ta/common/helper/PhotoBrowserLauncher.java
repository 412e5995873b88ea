/*
 * Opens NormalPhotoBrowserActivity at a start index over the given snapshots, without a transition
 * animation.
 */
package com.zendarel.ta.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.biz.activity.NormalPhotoBrowserActivity;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;

import java.io.Serializable;
import java.util.List;

public class PhotoBrowserLauncher {
    
    /**
     * openPhotoBrowser: 打开图片浏览器
     */
    public static void openPhotoBrowser(Context context, List<ViewSnapshot> items, int startIndex) {
        Intent intent = new Intent();
        // The list is cast to Serializable, so items must be a Serializable List implementation;
        // context must also be an Activity for the cast after startActivity.
        intent.putExtra("slide_images", (Serializable) items);
        intent.putExtra("start_index", startIndex);
        intent.setClass(context, NormalPhotoBrowserActivity.class);
        
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
        
    }
}
