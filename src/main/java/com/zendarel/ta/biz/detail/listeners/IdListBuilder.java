/*
 * Builds the fragment's attachmentPaths from each item's name, then signals the fragment's handler
 * with message 1. PendingMessageHandler then turns each path into a photo.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.os.Message;

import com.zendarel.ta.biz.pojo.profile.ProfileItem;

import java.util.ArrayList;
import java.util.List;

class IdListBuilder implements Runnable {

    final HiddenPublishFragment host;
    final List items;

    IdListBuilder(HiddenPublishFragment host, List items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void run() {
        host.attachmentPaths = new ArrayList<String>(items.size());

        int size = items.size();
        for (int i = 0; i < size; i++) {
            try {
                // An item that is not a ProfileItem is logged and skipped, so the list can end up
                // shorter than items.
                ProfileItem item = (ProfileItem) items.get(i);
                host.attachmentPaths.add(item.getItemName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The list must be complete before this message is sent, because the handler reads
        // attachmentPaths as soon as it processes what 1.
        Message msg = new Message();
        msg.what = 1;

        host.handler.sendMessage(msg);
    }
}
