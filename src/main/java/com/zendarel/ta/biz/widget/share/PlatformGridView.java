package com.zendarel.ta.biz.widget.share;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the share dialog: the ShareSDK platforms (loaded off the UI thread) followed by the
 * dialog's own items, four to a row (six in landscape).
 */
public class PlatformGridView extends LinearLayout implements Handler.Callback, View.OnClickListener {

    Platform[] platforms;
    private List<ShareItem> shareItems = new ArrayList<ShareItem>();
    private ShareDialog parent;

    public PlatformGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        new PlatformListLoader(this).start();
    }

    public void setShareItems(List<ShareItem> items) {
        shareItems = items != null ? items : new ArrayList<ShareItem>();
        refreshLayout();
    }

    public void setParent(ShareDialog parent) {
        this.parent = parent;
    }

    public int getPlatformCount() {
        return platforms != null ? platforms.length : 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            refreshLayout();
        }
        return false;
    }

    /** Rebuilds the rows, e.g. after the platforms arrived or the orientation changed. */
    public void refreshLayout() {
        removeAllViews();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columns = landscape ? 6 : 4;
        int count = getPlatformCount() + shareItems.size();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createCell(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // empty cells keep the last row's items as wide as the others
        for (int i = count; row != null && i % columns != 0; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1f));
        }
    }

    private View createCell(int position) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setCompoundDrawablePadding((int) (4 * density));
        cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        Drawable icon;
        if (position < getPlatformCount()) {
            Platform platform = platforms[position];
            cell.setText(platform.getName());
            int id = getResources().getIdentifier("logo_" + platform.getName().toLowerCase(), "drawable",
                    getContext().getPackageName());
            icon = id != 0 ? getResources().getDrawable(id) : null;
        } else {
            ShareItem item = shareItems.get(position - getPlatformCount());
            cell.setText(item.label);
            icon = item.icon != null ? new BitmapDrawable(getResources(), item.icon) : null;
        }
        if (icon == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFFCCCCCC);
            icon = circle;
        }
        icon.setBounds(0, 0, size, size);
        cell.setCompoundDrawables(null, icon, null, null);
        cell.setTag(position);
        cell.setOnClickListener(this);
        return cell;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position < getPlatformCount()) {
            if (parent != null) {
                parent.shareWithPlatform(position, platforms[position]);
            }
            return;
        }
        ShareItem item = shareItems.get(position - getPlatformCount());
        if (item.clickListener != null) {
            item.clickListener.onClick(v);
        } else if (parent != null) {
            parent.sendToItem(position, item);
        }
    }
}
