package com.zendarel.ta.biz.provider;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;

import java.util.ArrayList;

/**
 * Prepares the digest line of each conversation in the message list: the latest sender's name
 * before the latest message, and "" in place of a missing digest, since the list trims it.
 */
public class MsgDigestFormatter {

    /**
     * Rewrites latestEMsgDigest in place and returns the same list.
     */
    public static ArrayList<EntityMsgActive> formatDigests(Context context,
            ArrayList<EntityMsgActive> actives) {
        for (EntityMsgActive active : actives) {
            String digest = active.latestEMsgDigest != null ? active.latestEMsgDigest : "";
            if (active.latestSender != null && !TextUtils.isEmpty(active.latestSender.name)) {
                digest = active.latestSender.name + ": " + digest;
            }
            active.latestEMsgDigest = digest;
        }
        return actives;
    }
}
