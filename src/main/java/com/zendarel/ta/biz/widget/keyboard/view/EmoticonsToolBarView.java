package com.zendarel.ta.biz.widget.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendarel.ta.biz.widget.keyboard.utils.image.EmoticonImageLoader;

import java.io.IOException;

/**
 * Row of emoticon set icons under the emoticon grid; the tapped one is selected.
 */
public class EmoticonsToolBarView extends HorizontalScrollView {

    public interface ToolbarListener {
        void onToolbarItemSelected(int item);
    }

    private final LinearLayout items;
    private ToolbarListener listener;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        addView(items);
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /** Adds a set icon; returns its index. */
    public int addItem(String iconPath) {
        final int index = items.getChildCount();
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(getContext());
        icon.setPadding(size / 5, size / 5, size / 5, size / 5);
        try {
            EmoticonImageLoader.getInstance(getContext()).displayImage(iconPath, icon);
        } catch (IOException e) {
            e.printStackTrace();
        }
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        items.addView(icon, new LinearLayout.LayoutParams(size + size / 2, size));
        if (index == 0) {
            icon.setSelected(true);
            icon.setBackgroundColor(0x22000000);
        }
        return index;
    }

    public void clear() {
        items.removeAllViews();
    }

    public void select(int index) {
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setSelected(i == index);
            items.getChildAt(i).setBackgroundColor(i == index ? 0x22000000 : 0);
        }
        if (listener != null) {
            listener.onToolbarItemSelected(index);
        }
    }
}
