/*
 * Converts friends, friend invitations and contacts into UserSearchResult rows so one list type
 * can hold all three. Each builder reuses the result's paging fields as carriers: total is 3 for
 * friends, 1 for invitations and 2 for contacts, while offset, limit, title and hasMore hold
 * source-specific values. The two label helpers turn numeric invite and contact types into
 * localized text.
 */
package com.zendarel.ta.biz.provider;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.UserSearchResult;
import com.zendarel.ta.net.model.item.user.Contact;
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.model.item.user.FriendInvitation;

import java.util.ArrayList;
import java.util.List;

public class FriendListBuilder {

    /**
     * Returns null for a null list and an empty list for an empty one; ctx is not used here, and
     * every row gets offset and limit of -1, no title and hasMore set to true.
     */
    public static List<UserSearchResult> fromFriends(Context ctx, List<Friend> friends) {
        List<UserSearchResult> results = null;
        if (friends != null) {
            results = new ArrayList<UserSearchResult>();
            for (Friend f : friends) {
                UserSearchResult result = new UserSearchResult();
                result.user = f;
                result.offset = -1;
                result.limit = -1;
                result.total = 3;
                result.title = null;
                result.hasMore = true;
                results.add(result);
            }
        }
        return results;
    }

    public static List<UserSearchResult> fromInvitations(Context ctx, List<FriendInvitation> invitations) {
        List<UserSearchResult> results = null;
        if (invitations != null) {
            results = new ArrayList<UserSearchResult>();
            for (FriendInvitation fi : invitations) {
                UserSearchResult result = new UserSearchResult();
                result.user = fi.invitor;
                // offset carries the invitation type, and hasMore below carries the invitation's
                // isNew flag.
                result.offset = fi.type;
                result.limit = -1;
                result.total = 1;
                // A non-empty verify message becomes the title; otherwise the type label is used,
                // which is empty for any type other than 1, 2 or 3.
                if (!TextUtils.isEmpty(fi.verifyMsg)) {
                    result.title = fi.verifyMsg;
                } else {
                    result.title = getInviteTypeLabel(ctx, fi.type);
                }
                result.hasMore = fi.isNew;
                results.add(result);
            }
        }
        return results;
    }

    public static List<UserSearchResult> fromContacts(Context ctx, List<Contact> contacts) {
        List<UserSearchResult> results = null;
        if (contacts != null) {
            results = new ArrayList<UserSearchResult>();
            for (Contact c : contacts) {
                UserSearchResult result = new UserSearchResult();
                result.user = c.user;
                result.offset = -1;
                // limit carries the contact type, and hasMore carries the contact's isNewUser
                // flag.
                result.limit = c.type;
                result.total = 2;
                // The label is joined directly to the name: type 1 gives the mobile label followed
                // by the name, and any other type gives just the name.
                result.title = getContactTypeLabel(ctx, c.type) + c.name;
                result.hasMore = c.isNewUser;
                results.add(result);
            }
        }
        return results;
    }

    /**
     * 好友邀请方式
     */
    public static String getInviteTypeLabel(Context ctx, int type) {
        String str = "";
        // Unknown types fall through every case and return the empty string set above.
        switch (type) {
            case 1:
                str = ctx.getString(R.string.friend_invite_type_mobile);
                break;
            case 2:
                str = ctx.getString(R.string.friend_invite_type_barcode);
                break;
            case 3:
                str = ctx.getString(R.string.friend_invite_type_search);
                break;
        }
        return str;
    }

    /**
     * 联系人类型
     */
    public static String getContactTypeLabel(Context ctx, int type) {
        String str = "";
        switch (type) {
            case 1:
                str = ctx.getString(R.string.friend_contact_type_mobile);
                break;
        }
        return str;
    }
}
