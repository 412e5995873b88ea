/*
 * Opens the target of a tapped media-link row on the segment detail page. The item's
 * getMediaLinkType string is compared with class names to decide how the item is cast. An entity
 * profile opens EntityFragment, a web link digest starts BrowserActivity with its url and content
 * type, and any other type does nothing.
 */
package com.zendarel.ta.biz.followed.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.SegmentAdapter;
import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkItemClickListener implements AdapterView.OnItemClickListener {
    final SegmentDetailFragment fragment;
    final SegmentAdapter adapter;

    MediaLinkItemClickListener(SegmentDetailFragment fragment, SegmentAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaLinkable link = adapter.getItemAt(position);
        String type = link.getMediaLinkType();

        // TextUtils.equals accepts null, so a link whose type is null matches neither branch and
        // nothing opens.
        if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
            EntitySimpleProfile entityProfile = (EntitySimpleProfile) link;
            Bundle newData = new Bundle();
            newData.putParcelable("entity_simple_profile", entityProfile);
            ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), newData);
        } else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
            WebLinkDigest linkDigest = (WebLinkDigest) link;

            // The browser is started with an explicit Intent through startActivity rather than
            // through ActivityLauncher, and it receives its data in the browser_url and
            // browser_content_type extras.
            final Intent i = new Intent(fragment.getActivity(), BrowserActivity.class);
            i.putExtra("browser_url", linkDigest.url);
            i.putExtra("browser_content_type", linkDigest.content_type);
            fragment.startActivity(i);
        }
    }
}
