// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.UserArea.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Friends, invitations, uploaded contacts, blacklist, friend groups and recommended users. */
public final class FriendArea {

    private FriendArea() {
    }

    public static List<Long> friendsOf(Store store, long uid) {
        return store.area(Records.class).friends(uid);
    }

    public static List<Long> groupMembers(Store store, long gid) {
        return store.area(Records.class).groupMembers(gid);
    }

    /** Friend: the user flat plus the memo name uid gave them. */
    static JSONObject friend(Call c, Records r, long uid, long friend) throws Exception {
        return c.store.putUser(new JSONObject(), friend).put("memo_name", r.memoName(uid, friend));
    }

    static JSONObject member(Call c, Records r, Group g, long friend) throws Exception {
        return friend(c, r, g.owner, friend).put("gid", g.gid).put("gname", g.name).put("gavatar", g.avatar);
    }

    static long other(Call c, String key) throws ApiError {
        long me = c.user(), uid = c.num(key, 0);
        user(c.store, uid);
        if (uid == me) {
            throw new ApiError(ApiError.BAD_PARAMS, "that is yourself");
        }
        return uid;
    }

    /** A phone number as uploaded ("+86 138-0013-8000") reduced to its last 11 digits. */
    static String mobile(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("\\D", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    /** Uploaded contacts of the caller: registered non-friends (users) or numbers nobody registered. */
    static List<JSONObject> contacts(Call c, Records r, boolean users, boolean skipInviters) throws Exception {
        long me = c.user();
        Map<String, JSONObject> out = new LinkedHashMap<String, JSONObject>();
        List<JSONObject> mine = r.contacts.get(me);
        for (JSONObject contact : mine == null ? new ArrayList<JSONObject>() : mine) {
            JSONObject u = find(c.store, "mobile", contact.optString("mobile"));
            JSONObject o = obj("contact_type", 1, "contact_name", contact.opt("name"), "acct_id", contact.opt("acct_id"));
            if (!users && u == null) {
                out.put(contact.optString("mobile"), o.put("status", 1));
            } else if (users && u != null) {
                long uid = u.getLong("uid");
                if (uid != me && !r.isFriend(me, uid) && !(skipInviters && r.invite(uid, me) != null)) {
                    c.store.putUser(o, uid).put("status", r.invite(me, uid) != null ? 4 : 2)
                            .put("is_new_user", u.optLong("create_time") > r.contactsTime.get(me) ? 1 : 0);
                    out.put(String.valueOf(uid), o);
                }
            }
        }
        return new ArrayList<JSONObject>(out.values());
    }

    static void register(ApiServer server) {
        // friends and remarks
        on(server, "/user/get_friends", (c, r) -> {
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (long f : r.friends(c.user())) {
                all.add(friend(c, r, c.user(), f));
            }
            return page(c, all);
        });
        on(server, "/user/get_new_friends", (c, r) -> {
            long me = c.user(), since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (Map.Entry<Long, Link> e : r.links(me).entrySet()) {
                if (e.getValue().time > since) {
                    all.add(0, friend(c, r, me, e.getKey()));
                }
            }
            return page(c, all);
        });
        on(server, "/user/update_memo_name", (c, r) -> {
            long me = c.user(), f = c.num("friend_uid", 0);
            if (!r.isFriend(me, f)) {
                throw new ApiError(ApiError.BAD_PARAMS, "not a friend");
            }
            r.links(me).get(f).memo = c.str("friend_memo_name");
            return null;
        });
        on(server, "/user/del_friend", (c, r) -> {
            r.unfriend(c.user(), c.num("friend_uid", 0));
            return null;
        });
        on(server, "/user/get_friendship", (c, r) -> {
            // The profile screen asks about its own user too: no friend, no blacklist.
            long me = c.user(), f = user(c.store, c.num("friend_uid", 0)).getLong("uid");
            JSONObject contact = r.contact(me, user(c.store, f).optString("mobile", null));
            return obj("is_black", r.isBlack(me, f) ? 1 : 0, "is_black_me", r.isBlack(f, me) ? 1 : 0,
                    "is_friend", r.isFriend(me, f) ? 1 : 0, "acct_digest", contact == null ? null : contact.opt("acct_id"));
        });
        // invitations: straight to friends unless the invited user wants to verify
        on(server, "/user/invite_friend", (c, r) -> {
            long me = c.user(), to = other(c, "invited_uid");
            if (r.isFriend(me, to) || r.isBlack(to, me)) {
                return null;
            }
            if (r.invite(to, me) != null || !setting(c.store.users.get(to), "friend_verifiable")) {
                r.befriend(me, to);
                return null;
            }
            r.invite(me, to, (int) c.num("invited_type", 0), c.str("verify_msg"));
            return null;
        });
        on(server, "/user/accept_friend", (c, r) -> {
            long me = c.user(), from = other(c, "from_uid");
            if (r.invite(from, me) == null && !r.isFriend(me, from)) {
                throw new ApiError(ApiError.BAD_PARAMS, "no invitation from this user");
            }
            r.befriend(me, from);
            return null;
        });
        on(server, "/user/get_invitations", (c, r) -> {
            long me = c.user();
            List<JSONObject> all = new ArrayList<JSONObject>();
            List<Invite> seen = new ArrayList<Invite>();
            for (Invite i : r.invites) {
                if (i.to == me) {
                    JSONObject contact = r.contact(me, c.store.users.get(i.from).optString("mobile", null));
                    all.add(0, c.store.putUser(obj("invite_type", i.type, "verify_msg", i.msg, "is_new", i.fresh,
                            "invite_acct_name", contact == null ? null : contact.opt("name")), i.from));
                    seen.add(i);
                }
            }
            for (Invite i : seen) {
                i.fresh = false;
            }
            return page(c, all);
        });
        on(server, "/user/get_new_friend_count_2", (c, r) -> {
            int count = 0;
            for (Invite i : r.invites) {
                count += i.to == c.user() && i.fresh ? 1 : 0;
            }
            return obj("count", count);
        });
        // phone contacts uploaded and matched against registered mobiles
        on(server, "/user/update_mobile_friendships", (c, r) -> {
            Call.Upload file = c.files.get("mobile_friendships");
            if (file == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "missing mobile_friendships");
            }
            JSONArray rows = new JSONArray(new String(file.data, "UTF-8"));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int k = 0; k < rows.length(); k++) {
                JSONObject row = rows.getJSONObject(k);
                list.add(obj("acct_id", row.opt("acct_id"), "name", row.opt("name"), "mobile", mobile(row.optString("mobile"))));
            }
            r.contacts.put(c.user(), list);
            r.contactsTime.put(c.user(), System.currentTimeMillis());
            return null;
        });
        on(server, "/user/get_unfriend_users", (c, r) -> page(c, contacts(c, r, true, true)));
        on(server, "/user/get_unfriend_users_by_mfs", (c, r) -> page(c, contacts(c, r, true, false)));
        on(server, "/user/get_not_users_by_mfs", (c, r) -> page(c, contacts(c, r, false, false)));
        // blacklist
        on(server, "/user/get_blacklist", (c, r) -> {
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (long uid : r.blacklist(c.user())) {
                all.add(0, c.store.putUser(new JSONObject(), uid));
            }
            return page(c, all);
        });
        on(server, "/user/add_user_to_blacklist", (c, r) -> {
            r.blacks(c.user()).add(other(c, "badass_uid"));
            return null;
        });
        on(server, "/user/del_user_from_blacklist", (c, r) -> {
            r.blacks(c.user()).remove(c.num("badass_uid", 0));
            return null;
        });
        // friend groups
        on(server, "/user/add_group", (c, r) -> {
            Group g = new Group();
            g.owner = c.user();
            g.name = c.need("gname");
            g.gid = c.store.nextId();
            for (long uid : c.ids("guids")) {
                if (r.isFriend(g.owner, uid)) {
                    g.members.add(uid);
                }
            }
            g.avatar = c.keepFile("gavatar");
            r.groups.put(g.gid, g);
            return obj("gid", g.gid);
        });
        on(server, "/user/update_gavatar", (c, r) -> {
            Group g = r.group(c.num("gid", 0), c.user());
            String url = c.keepFile("gavatar");
            if (url == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "missing gavatar");
            }
            g.avatar = url;
            return obj("gavatar", url);
        });
        on(server, "/user/update_group_name", (c, r) -> {
            r.group(c.num("gid", 0), c.user()).name = c.need("gname");
            return null;
        });
        on(server, "/user/del_group", (c, r) -> {
            r.groups.remove(r.group(c.num("gid", 0), c.user()).gid);
            return null;
        });
        on(server, "/user/add_group_members", (c, r) -> {
            Group g = r.group(c.num("gid", 0), c.user());
            for (long uid : c.ids("guids")) {
                if (r.isFriend(g.owner, uid)) {
                    g.members.add(uid);
                }
            }
            return null;
        });
        on(server, "/user/del_group_members", (c, r) -> {
            r.group(c.num("gid", 0), c.user()).members.removeAll(c.ids("guids"));
            return null;
        });
        on(server, "/user/get_members", (c, r) -> {
            Group g = r.group(c.num("gid", 0), c.user());
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (long uid : g.members) {
                all.add(member(c, r, g, uid));
            }
            return page(c, all);
        });
        on(server, "/user/get_groups_with_members", (c, r) -> {
            long top = c.num("top_num", 0);
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (long gid : r.groups(c.user())) {
                Group g = r.groups.get(gid);
                JSONArray members = new JSONArray();
                for (long uid : g.members) {
                    if (top <= 0 || members.length() < top) {
                        members.put(member(c, r, g, uid));
                    }
                }
                all.add(obj("gid", g.gid, "gname", g.name, "gavatar", g.avatar, "members", members));
            }
            return page(c, all);
        });
        // recommended users: contacts first, then by common friends; with their visible entities
        server.route("/user/get_recommend_zones", c -> {
            List<JSONObject> all = new ArrayList<JSONObject>();
            long me = c.user();
            Records r = c.store.area(Records.class);
            try {
                synchronized (r) {
                    for (JSONObject u : c.store.users.values()) {
                        long uid = u.getLong("uid");
                        if (uid == me || r.isFriend(me, uid) || r.isBlack(me, uid) || r.isBlack(uid, me)
                                || !setting(u, "world_visible")) {
                            continue;
                        }
                        int common = 0;
                        for (long f : r.friends(me)) {
                            common += r.isFriend(f, uid) ? 1 : 0;
                        }
                        JSONObject contact = r.contact(me, u.optString("mobile", null));
                        all.add(c.store.putUser(obj("rank", (contact != null ? 100000 : 0) + common,
                                "recommend_desc", contact != null ? contact.optString("name")
                                        : common > 0 ? common + "位共同好友" : ""), uid));
                    }
                }
                Collections.sort(all, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        int byRank = Integer.compare(b.optInt("rank"), a.optInt("rank"));
                        return byRank != 0 ? byRank : Long.compare(b.optLong("uid"), a.optLong("uid"));
                    }
                });
                JSONObject page = page(c, all);
                Content content = Content.of(c.store);
                synchronized (content) {
                    JSONArray items = page.getJSONArray("items");
                    for (int k = 0; k < items.length(); k++) {
                        JSONObject item = items.getJSONObject(k);
                        JSONArray entities = new JSONArray();
                        int count = 0;
                        for (long eid : content.tree(item.getLong("uid")).keySet()) {
                            Content.Ent e = content.entities.get(eid);
                            if (e != null && content.canSee(e, me) && count++ < c.num("entity_top_num", 3)) {
                                entities.put(content.e(e));
                            }
                        }
                        item.remove("rank");
                        item.put("entity_num", count).put("entity_list", entities);
                    }
                }
                return page;
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
