/*
 * Opens SlideImageFragment over the fragment's photoPaths, starting at the image whose path equals
 * key.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.segment.SlideImageFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

class SlideImageClickListener implements View.OnClickListener {

    final HiddenPublishFragment host;
    final String key;

    SlideImageClickListener(HiddenPublishFragment host, String key) {
        this.host = host;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The loop is bounded by the size of photoAttachments while it indexes photoPaths, so the
        // two lists must stay the same length.
        final int total = host.photoAttachments.size();
        int index = 0;
        // Example: with paths a, b, c and key b, the loop stops at index 1. A key that is not
        // found runs the loop to total, and the check below resets the index to 0.
        for (index = 0; index < total; index++) {
            String item = host.photoPaths.get(index);
            if (key.equals(item)) {
                break;
            }

        }
        // not found: start from the first image
        if (index >= total) {
            index = 0;
        }
        bundle.putStringArrayList("slide_images", host.photoPaths);
        bundle.putInt("slide_position", index);
        ActivityLauncher.open(host.getActivity(), SlideImageFragment.class.getName(), bundle, false);
    }
}
