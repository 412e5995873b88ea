/*
 * Click handler for the confirm button of the website delete dialog. It removes the site from the
 * grid at once, evicts its icon from the image loader's memory cache and sends the delete request,
 * with the pick fragment as the listener for the response.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.item.collection.CommonWebsite;

class WebsiteDeleteListener implements View.OnClickListener {
    final WebsiteItemClickListener parent;
    final CommonWebsite website;

    WebsiteDeleteListener(WebsiteItemClickListener parent,
                          CommonWebsite website) {
        this.parent = parent;
        this.website = website;
    }

    @Override
    public void onClick(View view) {
        // The item leaves the adapter before the server answers, so the grid drops it whatever the
        // delete request's result.
        parent.fragment.getAdapter().removeItem(website);
        if (website.iconURL != null) { // a site saved without an icon has none cached
            MemoryCacheUtils.removeFromCache(website.iconURL, ImageLoader.getInstance().getMemoryCache());
        }
        parent.fragment.getApiClient().execute(
                ApiRequests.delMyCommonWebsite(parent.session.sessionId, parent.session.uid, website.id), parent.fragment);
    }
}
