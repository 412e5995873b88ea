/*
 * Handles taps in the website grid, telling real saved sites apart from placeholder cells by
 * whether bindedUIData is set. A real site either opens in the browser or, in edit mode, asks to
 * be deleted through WebsiteDeleteListener. A placeholder cell either opens the link input screen
 * or toggles edit mode.
 */
package com.zendarel.ta.biz.entity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.BrowserActivity;
import com.zendarel.ta.biz.adapter.WebsiteGridAdapter;
import com.zendarel.ta.biz.entity.editor.WebLinkInputFragment;
import com.zendarel.ta.biz.pojo.IntValue;
import com.zendarel.ta.biz.widget.MessageBoxDialog;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.collection.CommonWebsite;

class WebsiteItemClickListener implements AdapterView.OnItemClickListener {
    final WebsitePickFragment fragment;
    final Session session;

    WebsiteItemClickListener(WebsitePickFragment fragment,
                             Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        WebsiteGridAdapter websiteGridAdapter = (WebsiteGridAdapter) fragment.getAdapter();
        CommonWebsite website = (CommonWebsite) fragment.getAdapter().getItem(i);
        if (website != null) {
            Bundle args = new Bundle();
            // Saved sites carry no bindedUIData; only the two placeholder cells built by
            // WebsitePickFragment have it set.
            if (website.bindedUIData == null) {
                if (websiteGridAdapter.isEditMode()) {
                    // The site name is put into the confirmation text; deletion only happens if
                    // the right button is pressed.
                    fragment.getBaseActivity().getMenuDialog().setMessage(String.format("是否删除[%s]?", website.name))
                            .setRightText(fragment.getString(R.string.label_confirm))
                            .setRightClickListener(new WebsiteDeleteListener(this, website))
                            .showWithMode(MessageBoxDialog.MessageBoxButtonMode.TWO_BUTTON);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
                    intent.putExtra("browser_url", website.url);
                    if (fragment.entityProfile != null) {
                        intent.putExtra("entity_simple_profile", (Parcelable) fragment.entityProfile);
                    }
                    fragment.startActivity(intent);
                }
            } else {
                // Placeholder cells: 1 adds a website, 2 toggles edit mode
                IntValue action = website.bindedUIData;
                if (action.value == 1) {
                    // Request code 1 matches the case in WebsitePickFragment.onActivityResult that
                    // sends the add request for the returned link.
                    ActivityLauncher.openForResult(fragment, WebLinkInputFragment.class.getName(),
                            args, 1);
                } else if (action.value == 2) {
                    websiteGridAdapter.setEditMode(!websiteGridAdapter.isEditMode());
                }
            }
        }
    }
}
