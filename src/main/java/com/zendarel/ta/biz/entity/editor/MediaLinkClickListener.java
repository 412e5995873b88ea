/*
 * Opens the target of a tapped link row in the quoted segment. onItemClick takes the row's
 * MediaLinkable from the SegmentAdapter and branches on getMediaLinkType(). Entity profiles open
 * EntityFragment and web links open BrowserActivity; any other type does nothing.
 */
package com.zendarel.ta.biz.entity.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.SegmentAdapter;
import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkClickListener implements AdapterView.OnItemClickListener
{
    final PublishSegmentFragment owner;
    final SegmentAdapter adapter;

    MediaLinkClickListener(PublishSegmentFragment owner,
            SegmentAdapter adapter)
    {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id)
    {
        MediaLinkable item = adapter.getItemAt(position);
        String typeName = item.getMediaLinkType();
        // The type is compared as a fully qualified class-name string. TextUtils.equals accepts a
        // null type, which then matches neither branch.
        if (TextUtils.equals(typeName, EntitySimpleProfile.class.getName()))
        {
            EntitySimpleProfile profile = (EntitySimpleProfile) item;
            // The item's eid is overwritten in place with the quoted segment's related entity id
            // before it is passed on. The opened page is therefore for that entity.
            profile.eid = owner.quoteSegment.relatedEntity.eid;
            Bundle args = new Bundle();
            args.putParcelable("entity_simple_profile", profile);
            ActivityLauncher.open(owner.getActivity(),
                    EntityFragment.class.getName(), args);
        }
        else if (TextUtils.equals(typeName, WebLinkDigest.class.getName()))
        {
            WebLinkDigest webLink = (WebLinkDigest) item;
            // The URL and content type go as "browser_url" and "browser_content_type" extras, and
            // the activity is started from the fragment.
            Intent intent = new Intent(owner.getActivity(),
                    BrowserActivity.class);
            intent.putExtra("browser_url", webLink.url);
            intent.putExtra("browser_content_type", webLink.content_type);
            owner.startActivity(intent);
        }
    }

}
