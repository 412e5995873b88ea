/*
 * Handles a tap on BirthAgeFragment's preset list: the tapped entry's height becomes the host's
 * birthAge, userChanged is set so that a successful save closes the screen, and
 * updateAgeDisplay(true) redraws and uploads the value.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.ImageInfo;

class BirthAgeItemClickListener implements AdapterView.OnItemClickListener {
    final BirthAgeFragment host;

    BirthAgeItemClickListener(BirthAgeFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ImageInfo image = (ImageInfo) host.getAdapter().getItem(i);
        host.birthAge = image.height;
        host.userChanged = true;
        host.updateAgeDisplay(true);
    }
}
