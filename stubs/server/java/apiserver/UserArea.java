// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user side of the stand-in. Accounts are Store.users: uid -> {uid, uname, uavatar, umood, bg,
 * gender, age, mobile, password, create_time, main_acct, weibo_uid/qq_uid/douban_uid/weixin_uid
 * (+ _token), the five privacy flags of {@link #SETTINGS} (0/1), device_token, platform_type}.
 * Friendships, invitations, blacklists, friend groups, uploaded contacts, captchas and reports are
 * in {@link Records}, one per server: store.area(UserArea.Records.class). Its public methods are
 * synchronized on it (every user-side handler runs holding that lock), so other areas may call
 * them: isFriend, friends, memoName, isBlack, blacklist, groups, groupMembers, groupOwner,
 * befriend (also FriendArea.friendsOf / groupMembers). Tests: newUser, lastCaptcha.
 * Endpoints: AccountArea (/login/*), UserArea (profile, privacy, report, push), FriendArea
 * (friends, invitations, contacts, blacklist, groups, recommended users), ConfigArea (GET .json).
 */
public final class UserArea {

    public static final String[] SETTINGS = {"friend_verifiable", "world_visible", "unfriend_msg_blocked",
            "entity_notifiable", "entity_followed"};
    public static final int ACCOUNT_NOT_FOUND = 50010106, PASSWORD_MISMATCH = 50010109,
            ALREADY_BOUND_MOBILE = 50010114, MOBILE_BOUND_ELSEWHERE = 50010115, UNBOUND_MAIN_ACCT = 50010116,
            ALREADY_BOUND_3P = 50010118, THIRD_PARTY_BOUND_ELSEWHERE = 50010119, CAPTCHA_MOBILE_INVALID = 50020107,
            CAPTCHA_INVALID = 50020108, NICKNAME_EXISTS = 50030100, PREPARED_NICKNAME_EXISTS = 50030101;

    private static final Map<String, String> LAST_CAPTCHAS = new ConcurrentHashMap<String, String>();

    private UserArea() {
    }

    /** The last captcha the stand-in issued for a mobile (any server in this JVM), or null. */
    public static String lastCaptcha(String mobile) {
        return LAST_CAPTCHAS.get(mobile);
    }

    static void issued(String mobile, String code) {
        LAST_CAPTCHAS.put(mobile, code);
        System.out.println("[apiserver] captcha for " + mobile + ": " + code);
    }

    /** A friendship seen from one side: the memo name this side gave and when it was made. */
    static final class Link {
        String memo;
        final long time = System.currentTimeMillis();
    }

    static final class Invite {
        long from, to, time;
        int type;
        String msg;
        boolean fresh;
    }

    static final class Group {
        long gid, owner;
        String name, avatar;
        final Set<Long> members = new LinkedHashSet<Long>();
    }

    /** The user side's records of one server. */
    public static final class Records {
        final Map<String, String> captchas = new HashMap<String, String>(); // session|mobile -> code
        final Set<String> verified = new HashSet<String>(); // session|mobile checked by validate_*
        final Map<Long, Map<Long, Link>> links = new HashMap<Long, Map<Long, Link>>();
        final List<Invite> invites = new ArrayList<Invite>();
        final Map<Long, Set<Long>> blacks = new HashMap<Long, Set<Long>>();
        final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
        final Map<Long, List<JSONObject>> contacts = new HashMap<Long, List<JSONObject>>(); // {acct_id, name, mobile}
        final Map<Long, Long> contactsTime = new HashMap<Long, Long>();
        /** Reports sent with /user/report: the fields sent plus uid and time. */
        public final List<JSONObject> reports = new ArrayList<JSONObject>();

        Map<Long, Link> links(long uid) {
            Map<Long, Link> m = links.get(uid);
            if (m == null) {
                links.put(uid, m = new LinkedHashMap<Long, Link>());
            }
            return m;
        }

        Set<Long> blacks(long uid) {
            Set<Long> s = blacks.get(uid);
            if (s == null) {
                blacks.put(uid, s = new LinkedHashSet<Long>());
            }
            return s;
        }

        public synchronized boolean isFriend(long a, long b) {
            return links(a).containsKey(b);
        }

        public synchronized List<Long> friends(long uid) {
            return new ArrayList<Long>(links(uid).keySet());
        }

        public synchronized String memoName(long uid, long friend) {
            Link l = links(uid).get(friend);
            return l == null ? null : l.memo;
        }

        /** Whether uid has put other on its blacklist. */
        public synchronized boolean isBlack(long uid, long other) {
            return blacks(uid).contains(other);
        }

        public synchronized List<Long> blacklist(long uid) {
            return new ArrayList<Long>(blacks(uid));
        }

        /** Puts other on uid's blacklist, as /user/add_user_to_blacklist does. */
        public synchronized void block(long uid, long other) {
            blacks(uid).add(other);
        }

        /** A friend request from one user to another who verifies requests, as /user/invite_friend leaves it. */
        public synchronized void invite(long from, long to, int type, String msg) {
            Invite i = invite(from, to);
            if (i == null) {
                invites.add(i = new Invite());
            }
            i.from = from;
            i.to = to;
            i.type = type;
            i.msg = msg;
            i.time = System.currentTimeMillis();
            i.fresh = true;
        }

        /** Whether a friend request from one user waits for the other's answer. */
        public synchronized boolean invited(long from, long to) {
            return invite(from, to) != null;
        }

        /** The mobiles of the phone contacts uid uploaded last (none before an upload). */
        public synchronized List<String> uploadedMobiles(long uid) {
            List<String> out = new ArrayList<String>();
            for (JSONObject contact : contacts.containsKey(uid) ? contacts.get(uid) : new ArrayList<JSONObject>()) {
                out.add(contact.optString("mobile"));
            }
            return out;
        }

        /** The friend groups uid owns. */
        public synchronized List<Long> groups(long uid) {
            List<Long> out = new ArrayList<Long>();
            for (Group g : groups.values()) {
                if (g.owner == uid) {
                    out.add(g.gid);
                }
            }
            return out;
        }

        /** A friend group as /user/add_group makes it (members must be the owner's friends); its gid. */
        public synchronized long newGroup(Store store, long owner, String name, long... members) {
            Group g = new Group();
            g.gid = store.nextId();
            g.owner = owner;
            g.name = name;
            for (long uid : members) {
                if (isFriend(owner, uid)) {
                    g.members.add(uid);
                }
            }
            groups.put(g.gid, g);
            return g.gid;
        }

        /** The group's name, or null when there is no such group. */
        public synchronized String groupName(long gid) {
            Group g = groups.get(gid);
            return g == null ? null : g.name;
        }

        /** The group's avatar URL, or null. */
        public synchronized String groupAvatar(long gid) {
            Group g = groups.get(gid);
            return g == null ? null : g.avatar;
        }

        public synchronized List<Long> groupMembers(long gid) {
            Group g = groups.get(gid);
            return g == null ? new ArrayList<Long>() : new ArrayList<Long>(g.members);
        }

        /** The group's owner, or -1 when there is no such group. */
        public synchronized long groupOwner(long gid) {
            Group g = groups.get(gid);
            return g == null ? -1 : g.owner;
        }

        /** Makes a and b friends (a no-op when they are) and drops invitations between them. */
        public synchronized void befriend(long a, long b) {
            if (!links(a).containsKey(b)) {
                links(a).put(b, new Link());
                links(b).put(a, new Link());
            }
            invites.remove(invite(a, b));
            invites.remove(invite(b, a));
        }

        synchronized void unfriend(long a, long b) {
            links(a).remove(b);
            links(b).remove(a);
            for (Group g : groups.values()) {
                g.members.remove(g.owner == a ? b : g.owner == b ? a : 0L);
            }
        }

        Invite invite(long from, long to) {
            for (Invite i : invites) {
                if (i.from == from && i.to == to) {
                    return i;
                }
            }
            return null;
        }

        Group group(long gid, long owner) throws ApiError {
            Group g = groups.get(gid);
            if (g == null || g.owner != owner) {
                throw new ApiError(ApiError.NO_RIGHTS, "not your group");
            }
            return g;
        }

        /** uid's uploaded contact with that mobile, or null. */
        JSONObject contact(long uid, String mobile) {
            List<JSONObject> list = contacts.get(uid);
            if (list != null && mobile != null) {
                for (JSONObject o : list) {
                    if (mobile.equals(o.optString("mobile"))) {
                        return o;
                    }
                }
            }
            return null;
        }
    }

    /** A user-side handler; it runs holding the Records lock. */
    interface Body {
        Object run(Call c, Records r) throws Exception;
    }

    static void on(ApiServer server, String path, final Body body) {
        server.route(path, c -> {
            Records r = c.store.area(Records.class);
            synchronized (r) {
                try {
                    return body.run(c, r);
                } catch (ApiError | RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** {total_num, items}: the page of all that offset and len ask for. */
    static JSONObject page(Call c, List<JSONObject> all) throws JSONException {
        int from = (int) Math.min(all.size(), Math.max(0, c.num("offset", 0)));
        long len = c.num("len", -1);
        int to = len < 0 ? all.size() : (int) Math.min(all.size(), from + len);
        return obj("total_num", all.size(), "items", new JSONArray(all.subList(from, to)));
    }

    static JSONObject user(Store s, long uid) throws ApiError {
        JSONObject u = s.users.get(uid);
        if (u == null) {
            throw new ApiError(ACCOUNT_NOT_FOUND, "account not found");
        }
        return u;
    }

    static JSONObject me(Call c) throws ApiError {
        return user(c.store, c.user());
    }

    /** The user whose record has value under key, or null. */
    static JSONObject find(Store s, String key, String value) {
        for (JSONObject u : s.users.values()) {
            if (value != null && !value.isEmpty() && value.equals(u.optString(key, null))) {
                return u;
            }
        }
        return null;
    }

    public static boolean setting(JSONObject user, String key) {
        return user != null && user.optInt(key) != 0;
    }

    /**
     * Adds an account with the default settings (no mobile, password or binding yet) and its own avatar
     * address (avatarUrl, else a default image) and background address (a default image).
     */
    public static JSONObject newUser(Store s, String nickname, int gender, String avatarUrl) throws JSONException {
        long uid = s.nextId();
        String avatar = avatarUrl != null ? avatarUrl : s.keepImage("uavatar.png", 0xbdbdbd);
        String bg = s.keepImage("bg.png", 0x90a4ae);
        JSONObject u = obj("uid", uid, "uname", nickname, "uavatar", avatar, "bg", bg, "umood", "", "gender", gender,
                "age", 0, "create_time", System.currentTimeMillis(), "friend_verifiable", 1, "world_visible", 1,
                "unfriend_msg_blocked", 0, "entity_notifiable", 1, "entity_followed", 1);
        s.users.put(uid, u);
        return u;
    }

    static void nicknameFree(Store s, String nickname, long self, int code) throws ApiError {
        JSONObject other = find(s, "uname", nickname);
        if (other != null && other.optLong("uid") != self) {
            throw new ApiError(code, "nickname exists");
        }
    }

    static void register(ApiServer server) {
        // own and others' profiles
        on(server, "/user/get_basic_info", (c, r) -> {
            long me = c.user(), target = c.num("uid", 0) > 0 ? c.num("uid", 0) : me;
            JSONObject u = user(c.store, target);
            return c.store.putUser(obj("bg", u.opt("bg"), "gender", u.optInt("gender"), "age", u.optInt("age")), target);
        });
        on(server, "/user/update_avatar", (c, r) -> upload(c, "uavatar", "uavatar"));
        on(server, "/user/update_bg_2", (c, r) -> upload(c, "bg", "bg"));
        on(server, "/user/update_nickname", (c, r) -> {
            String name = c.need("nickname").trim();
            nicknameFree(c.store, name, c.user(), NICKNAME_EXISTS);
            me(c).put("uname", name);
            return null;
        });
        on(server, "/user/update_mood", (c, r) -> {
            me(c).put("umood", c.str("mood") == null ? "" : c.str("mood"));
            return null;
        });
        on(server, "/user/update_gender", (c, r) -> {
            me(c).put("gender", (int) c.num("gender", 0));
            return null;
        });
        on(server, "/user/update_birth_age", (c, r) -> {
            me(c).put("age", (int) c.num("age", 0));
            return null;
        });
        // privacy settings
        on(server, "/user/get_private_setting", (c, r) -> {
            long me = c.user();
            JSONObject u = user(c.store, c.num("uid", 0) > 0 ? c.num("uid", 0) : me);
            JSONObject o = new JSONObject();
            for (String key : SETTINGS) {
                o.put(key, u.optInt(key));
            }
            return o;
        });
        String[][] setters = {{"friend_verifiable", "verifiable"}, {"world_visible", "world_visible"},
                {"unfriend_msg_blocked", "unfriend_msg_blocked"}, {"entity_followed", "entity_followed"},
                {"entity_notifiable", "notifiable"}};
        for (String[] set : setters) {
            on(server, "/user/set_" + set[0], (c, r) -> {
                c.need(set[1]);
                me(c).put(set[0], c.flag(set[1]) ? 1 : 0);
                return null;
            });
        }
        // reports and the push token
        on(server, "/user/report", (c, r) -> {
            JSONObject report = new JSONObject(c.params).put("uid", c.user()).put("time", System.currentTimeMillis());
            report.remove("session_id");
            r.reports.add(report);
            return null;
        });
        on(server, "/push/update_device_token", (c, r) -> {
            me(c).put("device_token", c.need("device_token")).put("platform_type", (int) c.num("platform_type", 2));
            return null;
        });
    }

    private static JSONObject upload(Call c, String part, String key) throws Exception {
        JSONObject u = me(c);
        String url = c.keepFileAt(part, u.getString(key));
        if (url == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "missing " + part);
        }
        u.put(key, url);
        return obj(key, url);
    }
}
