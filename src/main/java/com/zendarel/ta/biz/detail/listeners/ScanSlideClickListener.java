/*
 * Opens the scan fragment's tips image full screen in SlideImageFragment when the tips image is
 * tapped.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.segment.SlideImageFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

import java.util.ArrayList;

class ScanSlideClickListener implements View.OnClickListener {

    final ScanEntityFragment fragment;

    ScanSlideClickListener(ScanEntityFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> headerUrls = new ArrayList<String>();
        // The list holds only the tips URL, read at tap time, so slide position 0 is that image.
        headerUrls.add(fragment.tips);

        Bundle args = new Bundle();
        args.putStringArrayList("slide_images", headerUrls);
        args.putInt("slide_position", 0);
        ActivityLauncher.open(this.fragment.getActivity(),
                SlideImageFragment.class.getName(), args, false);
    }
}
