// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * The content side's records (entities, picks, follows, segments, comments, labels, hidden items,
 * entity messages, saved websites), the rules that decide who sees what, and the builders of the
 * JSON shapes the app's models parse. One per server: {@link #of(Store)}. Handlers run while
 * holding this object's lock.
 */
public final class Content {

    public static final int ENTITY_NOT_EXIST = 50040107, OPEN_ENTITY_EXISTS = 50040115, ALREADY_ASSOC = 50040808,
            INVITE_CODE_NOT_EXIST = 50040916, INVITE_CODE_EXPIRED = 50040917, SEG_NOT_EXIST = 50050203,
            HIDDEN_NOT_EXIST = 50060205, COMMENT_NOT_EXIST = 50070201, EMSG_NOT_EXIST = 50090102,
            SHAKE_TOO_OFTEN = 50240100, INTERNAL = 50000099;

    /** An entity ("TA"). owners holds the creator (admin) first. */
    public static final class Ent {
        public long eid, creator, created = System.currentTimeMillis(), inviteExpire;
        public int etype, subEtype, ownerType = 1, visibleType = 3;
        public String name, avatar, bg, mood, inviteCode;
        public boolean open, locSwitch;
        public JSONObject loc;
        public List<Long> visUids = new ArrayList<Long>(), visGids = new ArrayList<Long>();
        public final Set<Long> owners = new LinkedHashSet<Long>(), followers = new LinkedHashSet<Long>();
        /** invited uid -> inviter; applicant uid -> message; applicant eid -> applicant uid. */
        public final Map<Long, Long> invited = new LinkedHashMap<Long, Long>();
        public final Map<Long, String> applicants = new LinkedHashMap<Long, String>();
        public final Map<Long, Long> mergeApplications = new LinkedHashMap<Long, Long>();
    }

    /** An entity in a user's tree. */
    public static final class Pick {
        public long seq;
        public int ebranch;
        public boolean visible;
    }

    /** A segment (post). stype 3 is hidden: it has one real scene (rsid, discover image, place, time). */
    public static final class Seg {
        public long sid, eid, reid, placeEid, uid, refSid, refEid, created, rsid, start;
        public int stype = 1, vtype = 4, audioLen, trans, distanceType = -1, durationType = -1;
        public List<String> texts = new ArrayList<String>(), images = new ArrayList<String>();
        public String audio, templateId, templateContent, discoverUrl, message;
        public JSONObject weblink, loc;
        public List<Long> refEids = new ArrayList<Long>(), labelIds = new ArrayList<Long>(),
                visUids = new ArrayList<Long>(), visGids = new ArrayList<Long>();
        public final Set<Long> likers = new LinkedHashSet<Long>();
        public byte[] discoverImage;
        public boolean repeat;
        /** finder uid -> {time, address} */
        public final Map<Long, JSONObject> founders = new LinkedHashMap<Long, JSONObject>();
    }

    public static final class Comment {
        public long cid, sid, uid, fcid, recvUid, created = System.currentTimeMillis();
        public String text;
    }

    public static final class Label {
        public long id, eid, cuid, created = System.currentTimeMillis(), used;
        public String label;
    }

    /** An entity message to one user. sys marks a system broadcast. */
    public static final class Msg {
        public long mid, to, eid, from, time = System.currentTimeMillis();
        public int type;
        public JSONObject content, entity;
        public boolean read, sys;
    }

    public static final class Site {
        public long id, uid;
        public String name, url, icon;
    }

    Store store;
    public final Map<Long, Ent> entities = new LinkedHashMap<Long, Ent>();
    public final Map<Long, Seg> segments = new LinkedHashMap<Long, Seg>();
    public final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    public final Map<Long, Label> labels = new LinkedHashMap<Long, Label>();
    public final List<Msg> messages = new ArrayList<Msg>();
    public final Map<Long, Site> sites = new LinkedHashMap<Long, Site>();
    /** uid -> eid -> pick (the user's tree). */
    public final Map<Long, Map<Long, Pick>> picks = new HashMap<Long, Map<Long, Pick>>();
    /** uid -> eids with news since the user last opened them. */
    public final Map<Long, Set<Long>> updated = new HashMap<Long, Set<Long>>();
    /** "uid:eid" -> blocked message kinds. */
    public final Map<String, Set<Integer>> blocks = new HashMap<String, Set<Integer>>();
    final Map<Long, Long> lastShake = new HashMap<Long, Long>(), feedSeen = new HashMap<Long, Long>();
    final Map<String, Integer> shares = new HashMap<String, Integer>();

    public Content() {
    }

    public static Content of(Store store) {
        Content c = store.area(Content.class);
        c.store = store;
        return c;
    }

    /** Registers a handler that runs under this content's lock. */
    static void on(ApiServer server, String path, ApiServer.Handler h) {
        Content c = of(server.store);
        server.route(path, call -> {
            synchronized (c) {
                return h.handle(call);
            }
        });
    }

    /** A new id that never takes the app's built-in guide entity ids 10000-10003. */
    public long id() {
        long id;
        do {
            id = store.nextId();
        } while (id >= 10000 && id <= 10003);
        return id;
    }

    // ---- lookups and rules

    public Ent ent(long eid) throws ApiError {
        Ent e = entities.get(eid);
        if (e == null) {
            throw new ApiError(ENTITY_NOT_EXIST, "entity not exist");
        }
        return e;
    }

    public Seg seg(long sid) throws ApiError {
        Seg s = segments.get(sid);
        if (s == null) {
            throw new ApiError(SEG_NOT_EXIST, "segment not exist");
        }
        return s;
    }

    static ApiError noRights() {
        return new ApiError(ApiError.NO_RIGHTS, "no rights");
    }

    public Ent owned(long eid, long uid) throws ApiError {
        Ent e = ent(eid);
        if (!e.owners.contains(uid)) {
            throw noRights();
        }
        return e;
    }

    /** Members of a friend group, from the user side's records. */
    public Set<Long> groupMembers(long gid) {
        return new HashSet<Long>(store.area(UserArea.Records.class).groupMembers(gid));
    }

    boolean inRange(long uid, List<Long> uids, List<Long> gids) {
        if (uids.contains(uid)) {
            return true;
        }
        for (long gid : gids) {
            if (groupMembers(gid).contains(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Owners and invited owners see an entity; others when it is open or public, or in its special range. */
    public boolean canSee(Ent e, long uid) {
        return e.owners.contains(uid) || e.invited.containsKey(uid) || e.open || e.visibleType == 3
                || (e.visibleType == 2 && inRange(uid, e.visUids, e.visGids));
    }

    /** Who may find a hidden segment: 1 private = owners, 2 special = its range, 3 passer-by = anyone, 4 = as the entity. */
    public boolean canFind(Seg s, long uid) {
        Ent e = entities.get(s.eid);
        return e != null && (s.uid == uid || e.owners.contains(uid) || s.vtype == 3
                || (s.vtype == 2 && inRange(uid, s.visUids, s.visGids)) || (s.vtype == 4 && canSee(e, uid)));
    }

    /**
     * The creator and the entity's owners see a segment; hidden ones only after being found;
     * others by vtype: 1 private, 2 special range, 3 public, 4 as the entity.
     */
    public boolean canSee(Seg s, long uid) {
        Ent e = entities.get(s.eid);
        if (e == null) {
            return false;
        }
        if (s.uid == uid || e.owners.contains(uid)) {
            return true;
        }
        if (s.stype == 3) {
            return s.founders.containsKey(uid) && canFind(s, uid);
        }
        switch (s.vtype) {
            case 1:
                return false;
            case 2:
                return inRange(uid, s.visUids, s.visGids);
            case 3:
                return true;
            default:
                return canSee(e, uid);
        }
    }

    /** 1 admin (creator), 2 owner, 5 on the creator's blacklist, 3 open entity, 4 may look, 6 other. */
    public int identity(Ent e, long uid) {
        return e.creator == uid ? 1 : e.owners.contains(uid) ? 2
                : store.area(UserArea.Records.class).isBlack(e.creator, uid) ? 5 : e.open ? 3 : canSee(e, uid) ? 4 : 6;
    }

    public boolean canPublish(Ent e, long uid) {
        return e.owners.contains(uid) || e.open;
    }

    public Map<Long, Pick> tree(long uid) {
        Map<Long, Pick> t = picks.get(uid);
        if (t == null) {
            t = new LinkedHashMap<Long, Pick>();
            picks.put(uid, t);
        }
        return t;
    }

    /** Puts the entity in the user's tree (or updates its branch) and returns the pick. */
    public Pick pick(long uid, long eid, int ebranch, boolean visible) {
        Map<Long, Pick> t = tree(uid);
        Pick p = t.get(eid);
        if (p == null) {
            p = new Pick();
            for (Pick o : t.values()) {
                p.seq = Math.max(p.seq, o.seq);
            }
            p.seq++;
            t.put(eid, p);
        }
        if (ebranch > 0) {
            p.ebranch = ebranch;
        }
        p.visible = visible;
        return p;
    }

    /** 3 in the tree, 2 followed, 1 neither. */
    public int closeStatus(Ent e, long uid) {
        return tree(uid).containsKey(e.eid) ? 3 : e.followers.contains(uid) ? 2 : 1;
    }

    /** Segments of an entity the viewer may see, newest first. */
    public List<Seg> segsOf(long eid, long viewer) {
        List<Seg> out = new ArrayList<Seg>();
        for (Seg s : segments.values()) {
            if (s.eid == eid && canSee(s, viewer)) {
                out.add(s);
            }
        }
        return newestFirst(out);
    }

    static List<Seg> newestFirst(List<Seg> list) {
        Collections.sort(list, new Comparator<Seg>() {
            public int compare(Seg a, Seg b) {
                return a.created != b.created ? Long.compare(b.created, a.created) : Long.compare(b.sid, a.sid);
            }
        });
        return list;
    }

    /** Flags an entity as updated for everyone who has it in the tree or follows it, but the actor. */
    void touch(Ent e, long actor) {
        Set<Long> who = new HashSet<Long>(e.followers);
        for (Map.Entry<Long, Map<Long, Pick>> t : picks.entrySet()) {
            if (t.getValue().containsKey(e.eid)) {
                who.add(t.getKey());
            }
        }
        who.remove(actor);
        for (long uid : who) {
            if (!updated.containsKey(uid)) {
                updated.put(uid, new LinkedHashSet<Long>());
            }
            updated.get(uid).add(e.eid);
        }
    }

    void deleteEntity(Ent e) {
        entities.remove(e.eid);
        for (Map<Long, Pick> t : picks.values()) {
            t.remove(e.eid);
        }
        for (Seg s : new ArrayList<Seg>(segments.values())) {
            if (s.eid == e.eid) {
                deleteSeg(s);
            }
        }
        labels.values().removeIf(l -> l.eid == e.eid);
    }

    void deleteSeg(Seg s) {
        segments.remove(s.sid);
        comments.values().removeIf(c -> c.sid == s.sid);
    }

    /**
     * Creates an entity (its creator is its first owner, a default avatar and background at addresses of
     * its own), e.g. to seed a test; not put in any tree.
     */
    public Ent newEntity(long creator, int etype, int subEtype, String name, JSONObject loc) {
        Ent e = new Ent();
        e.eid = id();
        e.etype = etype;
        e.subEtype = subEtype;
        e.name = name;
        e.avatar = store.keepImage("eavatar.png", 0xbdbdbd);
        e.bg = store.keepImage("ebg.png", 0x90a4ae);
        e.loc = loc;
        e.locSwitch = hasCoords(loc);
        e.creator = creator;
        e.owners.add(creator);
        entities.put(e.eid, e);
        return e;
    }

    /** Adds a text segment to an entity, e.g. to seed a test. */
    public Seg post(long uid, long eid, String text) {
        Seg s = new Seg();
        s.sid = id();
        s.eid = eid;
        s.uid = uid;
        s.created = System.currentTimeMillis();
        s.texts.add(text);
        segments.put(s.sid, s);
        if (entities.containsKey(eid)) {
            touch(entities.get(eid), uid);
        }
        return s;
    }

    /**
     * Hides a text segment on an entity, e.g. to seed a test: found by scanning discoverImage near loc
     * (within distance type 1, 100 m) by whoever vtype lets (1 private, 2 special, 3 passer-by, 4 as the entity).
     */
    public Seg hide(long uid, long eid, String text, byte[] discoverImage, JSONObject loc, int vtype, String message) {
        Seg s = post(uid, eid, text);
        s.stype = 3;
        s.vtype = vtype;
        s.rsid = id();
        s.discoverImage = discoverImage;
        s.discoverUrl = store.keepFile("discover.jpg", discoverImage);
        s.loc = loc;
        s.distanceType = 1;
        s.durationType = 0;
        s.start = s.created;
        s.message = message;
        return s;
    }

    // ---- entity messages

    /** Message kinds a user can block per entity (EmsgBlockType), 0 blocks them all. */
    static int blockKind(int type) {
        switch (type) {
            case 8:
                return 1;
            case 9:
            case 10:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
            case 22:
                return 6;
            default:
                return -1;
        }
    }

    /** Sends a message about eid from one user to another, unless the receiver blocked its kind. */
    public Msg message(long to, long from, long eid, int type, JSONObject content) {
        Set<Integer> b = blocks.get(to + ":" + eid);
        if (to <= 0 || (b != null && (b.contains(0) || b.contains(blockKind(type))))) {
            return null;
        }
        Msg m = new Msg();
        m.mid = id();
        m.to = to;
        m.from = from;
        m.eid = eid;
        m.type = type;
        m.content = content;
        Ent e = entities.get(eid);
        m.entity = e == null ? put(new JSONObject(), "eid", eid) : e(e);
        messages.add(m);
        return m;
    }

    /** A system broadcast to a user (the inbox's system list), e.g. a guide note (types 23-29). */
    public Msg broadcast(long to, long eid, int type, JSONObject content) {
        Msg m = message(to, 0, eid, type, content);
        if (m != null) {
            m.sys = true;
        }
        return m;
    }

    void messageOwners(Ent e, long from, int type, JSONObject content) {
        for (long o : new ArrayList<Long>(e.owners)) {
            if (o != from) {
                message(o, from, e.eid, type, content);
            }
        }
    }

    /** What a message without a text of its own is about, by msg_type (the inbox's digest). */
    static final Map<Integer, String> KINDS = new HashMap<Integer, String>();

    static {
        String[] kinds = {"", "主人邀请", "同意成为主人", "主人离开", "主题动态", "藏", "藏被发现", "新片段", "喜欢", "评论",
                "回复", "", "", "主人申请", "同意主人申请", "拒绝主人申请", "主题推荐", "合并申请", "同意合并", "拒绝合并",
                "成为主人", "成为主人"};
        for (int i = 1; i < kinds.length; i++) {
            KINDS.put(i, kinds[i]);
        }
    }

    /** A short text for the inbox: the message's own text, else its segment's, else its kind. */
    static String digest(Msg m) {
        JSONObject c = m.content;
        if (c == null) {
            return KINDS.containsKey(m.type) ? KINDS.get(m.type) : "";
        }
        for (String k : new String[] {"comment_text", "message", "guide_desc"}) {
            if (c.optString(k, "").length() > 0) {
                return c.optString(k);
            }
        }
        JSONObject seg = c.optJSONObject("seg");
        Object content = seg == null ? null : seg.opt("content");
        String text = content instanceof String ? (String) content
                : content instanceof JSONObject ? ((JSONObject) content).optString("text", "") : "";
        return text.length() > 0 || !KINDS.containsKey(m.type) ? text : KINDS.get(m.type);
    }

    // ---- JSON

    /** Puts key/value pairs, leaving out null values. */
    public static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    o.put((String) kv[i], kv[i + 1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject copy(JSONObject from, JSONObject into) {
        if (from != null) {
            for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                put(into, k, from.opt(k));
            }
        }
        return into;
    }

    static JSONArray arr(Collection<?> items) {
        return new JSONArray(items);
    }

    /** data.total_num + data.items for one page (offset, len; len <= 0 means the rest). */
    static JSONObject page(Call call, List<?> all) {
        int offset = (int) Math.max(0, call.num("offset", 0));
        int len = (int) call.num("len", -1);
        int end = len <= 0 ? all.size() : Math.min(all.size(), offset + len);
        List<?> items = offset >= all.size() ? Collections.emptyList() : all.subList(offset, end);
        return put(new JSONObject(), "total_num", all.size(), "items", arr(items));
    }

    /** The location sent as LOC fields, or null when none was sent. */
    static JSONObject loc(Call call) {
        JSONObject l = new JSONObject();
        if (call.num("coordinate_type", 0) > 0) {
            put(l, "coordinate_type", (int) call.num("coordinate_type", 0), "longitude", call.dbl("longitude", 0),
                    "latitude", call.dbl("latitude", 0));
        }
        for (String k : new String[] {"province", "city", "region", "address"}) {
            put(l, k, call.str(k));
        }
        return l.length() == 0 ? null : l;
    }

    static boolean hasCoords(JSONObject l) {
        return l != null && l.optInt("coordinate_type", 0) > 0;
    }

    /** Meters between two located places (haversine), or -1 when either has no coordinates. */
    static double meters(JSONObject a, JSONObject b) {
        if (!hasCoords(a) || !hasCoords(b)) {
            return -1;
        }
        double la1 = Math.toRadians(a.optDouble("latitude")), la2 = Math.toRadians(b.optDouble("latitude"));
        double dLa = la2 - la1, dLo = Math.toRadians(b.optDouble("longitude") - a.optDouble("longitude"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** E: the entity's simple profile with its creator flat. */
    public JSONObject e(Ent e) {
        JSONObject o = store.putUser(new JSONObject(), e.creator);
        return put(o, "eid", e.eid, "etype", e.etype, "sub_etype", e.subEtype, "ename", e.name, "eavatar", e.avatar,
                "mood", e.mood, "is_open", e.open ? 1 : 0);
    }

    /** E plus the location fields and the distance from a place (nearby lists). */
    JSONObject eNear(Ent e, JSONObject from) {
        JSONObject o = copy(e.loc, e(e));
        double d = meters(from, e.loc);
        return d < 0 ? o : put(o, "distance", d);
    }

    /** EP: the full profile. */
    public JSONObject ep(Ent e) {
        JSONObject o = copy(e.loc, e(e));
        int pickers = 0;
        for (Map<Long, Pick> t : picks.values()) {
            pickers += t.containsKey(e.eid) ? 1 : 0;
        }
        return put(o, "bg", e.bg, "visible_type", e.visibleType, "owner_type", e.ownerType,
                "extends", put(new JSONObject(), "location_switch", e.locSwitch ? 1 : 0, "obtain_switch", 0),
                "user_rel_num", pickers, "entity_rel_num", assoc(e).size(), "followed_num", e.followers.size(),
                "owner_num", e.owners.size());
    }

    /** URE: E plus the user's pick of it. */
    public JSONObject ure(Ent e, Pick p) {
        return put(e(e), "euid", e.creator, "seq_num", p == null ? 0 : p.seq, "ebranch", p == null ? 0 : p.ebranch);
    }

    /** Entities that segments of e relate to (reid), most related first: eid -> count. */
    Map<Long, Integer> assoc(Ent e) {
        Map<Long, Integer> n = new LinkedHashMap<Long, Integer>();
        for (Seg s : segments.values()) {
            if (s.eid == e.eid && s.reid > 0 && s.reid != e.eid && entities.containsKey(s.reid)) {
                n.put(s.reid, n.containsKey(s.reid) ? n.get(s.reid) + 1 : 1);
            }
        }
        return n;
    }

    /** The segment's content as ctype + content (1 text, 2 images, 3 audio, 5-9 combined object). */
    static void putContent(JSONObject o, Seg s) {
        boolean t = !s.texts.isEmpty(), i = !s.images.isEmpty(), a = s.audio != null;
        JSONObject audio = a ? put(new JSONObject(), "url", s.audio, "length", s.audioLen) : null;
        if (s.weblink == null && s.texts.size() <= 1 && (t ? 1 : 0) + (i ? 1 : 0) + (a ? 1 : 0) == 1) {
            put(o, "ctype", t ? 1 : i ? 2 : 3, "content", t ? s.texts.get(0) : i ? arr(s.images) : audio);
            return;
        }
        int ctype = t && i && a ? 9 : i && a ? 8 : t && a ? 6 : 5;
        put(o, "ctype", ctype, "content", put(new JSONObject(), "text", t ? join(s.texts) : null,
                "texts", t ? arr(s.texts) : null, "imgs", i ? arr(s.images) : null, "audio", audio, "weblink", s.weblink));
    }

    static String join(List<String> texts) {
        StringBuilder b = new StringBuilder();
        for (String x : texts) {
            b.append(b.length() > 0 ? "\n" : "").append(x);
        }
        return b.toString();
    }

    /** S: the flat segment profile; ref (a quoted segment) one level deep. */
    public JSONObject s(Seg s, long viewer) {
        return s(s, viewer, true);
    }

    JSONObject s(Seg s, long viewer, boolean withRef) {
        Ent e = entities.get(s.eid);
        JSONObject o = e == null ? put(new JSONObject(), "eid", s.eid) : e(e);
        store.putUser(o, s.uid);
        put(o, "sid", s.sid, "stype", s.stype, "vtype", s.vtype, "entity_vtype", e == null ? null : e.visibleType,
                "create_time", Store.time(s.created), "ref_state", s.refSid > 0 ? (segments.containsKey(s.refSid) ? 2 : 3) : 1);
        Ent re = entities.get(s.reid);
        if (re != null) {
            put(o, "reid", re.eid, "rename", re.name, "reavatar", re.avatar);
        }
        Ent place = entities.get(s.placeEid);
        if (place != null) {
            put(o, "place", copy(place.loc, e(place)));
        }
        putContent(o, s);
        if (s.templateId != null) {
            put(o, "template", put(new JSONObject(), "id", s.templateId, "content", s.templateContent));
        }
        List<JSONObject> refs = new ArrayList<JSONObject>();
        for (long r : s.refEids) {
            if (entities.containsKey(r)) {
                refs.add(e(entities.get(r)));
            }
        }
        if (!refs.isEmpty()) {
            put(o, "ref_entities", arr(refs));
        }
        Seg ref = segments.get(s.refSid);
        if (withRef && ref != null && canSee(ref, viewer)) {
            put(o, "ref", s(ref, viewer, false));
        }
        if (s.stype == 3) {
            put(o, "connect_to_reality", 1, "location", s.loc, "real_scenes", new JSONArray().put(rs(s)));
        }
        return o;
    }

    /** RS: a hidden segment's real scene. */
    JSONObject rs(Seg s) {
        return put(copy(s.loc, new JSONObject()), "rsid", s.rsid, "discover_url", s.discoverUrl,
                "distance_type", s.distanceType, "start_time", Store.time(s.start), "duration_type", s.durationType,
                "can_discover_repeatedly", s.repeat ? 1 : 0);
    }

    /** SS: the segment with the viewer's like and its counts. */
    public JSONObject ss(Seg s, long viewer) {
        int comments = 0;
        for (Comment c : this.comments.values()) {
            comments += c.sid == s.sid ? 1 : 0;
        }
        return put(new JSONObject(), "seg", s(s, viewer), "is_liked", s.likers.contains(viewer) ? 1 : 0,
                "stats", put(new JSONObject(), "like_num", s.likers.size(), "comment_num", comments, "trans_num", s.trans));
    }

    List<JSONObject> ssList(List<Seg> segs, long viewer) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Seg s : segs) {
            out.add(ss(s, viewer));
        }
        return out;
    }

    /** HP: a hidden item on the map or in a list, without its content. */
    public JSONObject hp(Seg s, long viewer, JSONObject from) {
        Ent e = entities.get(s.eid);
        JSONObject o = copy(s.loc, e == null ? new JSONObject() : e(e));
        store.putUser(o, s.uid);
        double d = meters(from, s.loc);
        long end = s.start + duration(s.durationType);
        return put(o, "hid", s.sid, "rsid", s.rsid, "hidden_type", s.vtype, "duration_type", s.durationType,
                "start_time", Store.time(s.start), "end_time", end > s.start ? Store.time(end) : null,
                "distance_type", s.distanceType, "distance", d < 0 ? null : d, "discover_url", s.discoverUrl,
                "message", s.message, "has_discovered", s.founders.containsKey(viewer) ? 1 : 0);
    }

    /** C: a comment with its author flat and the user it answers. */
    public JSONObject c(Comment c) {
        JSONObject o = store.putUser(new JSONObject(), c.uid);
        put(o, "cid", c.cid, "ctype", 1, "content", c.text, "create_time", Store.time(c.created));
        if (c.recvUid > 0) {
            JSONObject r = store.putUser(new JSONObject(), c.recvUid);
            put(o, "recv_uid", c.recvUid, "recv_uname", r.opt("uname"), "recv_uavatar", r.opt("uavatar"));
        }
        return o;
    }

    /** LBL: a label of an entity. */
    public JSONObject lbl(Label l) {
        Ent e = entities.get(l.eid);
        return put(e == null ? new JSONObject() : e(e), "label_id", l.id, "label", l.label, "label_cuid", l.cuid,
                "create_time", Store.time(l.created), "latest_used_time", l.used > 0 ? Store.time(l.used) : null);
    }

    /** EM: a message with its entity and sender flat. */
    public JSONObject em(Msg m) {
        Ent e = entities.get(m.eid);
        JSONObject o = copy(e != null ? e(e) : m.entity, new JSONObject());
        if (m.from > 0) {
            store.putUser(o, m.from);
        }
        return put(o, "mid", m.mid, "msg_type", m.type, "msg_content", m.content, "msg_content_type", 0,
                "time", Store.time(m.time));
    }

    /** U list of users. */
    List<JSONObject> users(Collection<Long> uids) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (long uid : uids) {
            out.add(store.putUser(new JSONObject(), uid));
        }
        return out;
    }

    JSONObject user(long uid) {
        return store.putUser(new JSONObject(), uid);
    }

    // ---- segments and hidden items

    /** Fills a segment's content from a publish or update call (texts, images, audio, link, quotes). */
    void fill(Seg s, Call call, boolean update) {
        s.texts = new ArrayList<String>();
        for (int i = 0; call.params.containsKey("stext" + i); i++) {
            if (call.str("stext" + i).length() > 0) {
                s.texts.add(call.str("stext" + i));
            }
        }
        List<String> images = new ArrayList<String>();
        int n = 0;
        for (String k : call.files.keySet()) {
            n = k.matches("simage\\d+") ? Math.max(n, Integer.parseInt(k.substring(6)) + 1) : n;
        }
        for (String k : call.params.keySet()) {
            n = k.matches("simage_url\\d+") ? Math.max(n, Integer.parseInt(k.substring(10)) + 1) : n;
        }
        for (int i = 0; i < n; i++) {
            String url = call.files.containsKey("simage" + i) ? call.keepFile("simage" + i) : call.str("simage_url" + i);
            if (url != null) {
                images.add(url);
            }
        }
        s.images = images;
        if (call.files.containsKey("saudio")) {
            s.audio = call.keepFile("saudio");
            s.audioLen = (int) call.num("saudio_length", 0);
        } else if (update && call.str("saudio_url") != null) {
            s.audio = call.str("saudio_url");
        } else {
            s.audio = null;
            s.audioLen = 0;
        }
        s.weblink = null;
        if (call.str("web_url") != null) {
            String thumb = call.files.containsKey("web_thum_image") ? call.keepFile("web_thum_image") : null;
            s.weblink = put(new JSONObject(), "url", call.str("web_url"), "title", call.str("web_title"),
                    "digest", call.str("web_digest"), "thum_image_url", thumb, "content_type",
                    (int) call.num("web_content_type", 0));
        }
        s.refEids = call.ids("ref_eids");
        s.refSid = call.num("ref_sid", 0);
        s.refEid = call.num("ref_eid", 0);
        s.templateId = call.str("template_id");
        s.templateContent = call.str("template_content");
    }

    /** Creates a segment from a publish call (normal, transpond or hidden) and sends its notes. */
    Seg publish(Call call, long uid, int stype) throws ApiError {
        Ent e = ent(call.num("eid", 0));
        if (!canPublish(e, uid)) {
            throw noRights();
        }
        long when = call.num("create_time", 0);
        for (Seg o : segments.values()) {
            if (when > 0 && o.uid == uid && o.eid == e.eid && o.created == when && o.stype == stype) {
                return o; // the same post sent again (a retry or a resend from the offline queue)
            }
        }
        Seg ref = segments.get(call.num("ref_sid", 0));
        if (ref != null && !canSee(ref, uid)) {
            throw noRights();
        }
        Seg s = new Seg();
        s.sid = id();
        s.eid = e.eid;
        s.uid = uid;
        s.stype = stype;
        s.reid = call.num("reid", 0);
        s.placeEid = call.num("place_eid", 0);
        s.created = when > 0 ? when : System.currentTimeMillis();
        fill(s, call, false);
        s.labelIds = call.ids("label_ids");
        s.vtype = (int) call.num("visible_type", 4);
        s.vtype = s.vtype < 1 || s.vtype > 4 ? 4 : s.vtype;
        s.visUids = call.ids("visible_uids");
        s.visGids = call.ids("visible_gids");
        if (ref != null && stype != 3 && call.path.endsWith("transpond_segment")) {
            ref.trans++;
        }
        for (long l : s.labelIds) {
            if (labels.containsKey(l)) {
                labels.get(l).used = s.created;
            }
        }
        segments.put(s.sid, s);
        touch(e, uid);
        for (long to : call.ids("notify_uids")) {
            message(to, uid, e.eid, 7, put(new JSONObject(), "seg", s(s, to)));
        }
        return s;
    }

    /** Milliseconds a hidden item stays findable for its duration_type (0: no end). */
    static long duration(int type) {
        long[] ms = {0, 600000L, 1800000L, 3600000L, 86400000L, 7 * 86400000L, 30 * 86400000L, 365 * 86400000L};
        return type > 0 && type < ms.length ? ms[type] : 0;
    }

    /**
     * Meters around its place a hidden item can be found for its distance_type (0 or 99: anywhere),
     * as the app's range options name them: 100 m, 500 m, 1000 m, the same city, the same province.
     */
    static double reach(int type) {
        double[] m = {0, 100, 500, 1000, 50000, 500000};
        return type > 0 && type < m.length ? m[type] : 0;
    }

    /** A start time sent as epoch ms/s or "yyyy-MM-dd HH:mm:ss"; now when absent or unreadable. */
    static long startTime(String v) {
        if (v != null && v.trim().matches("\\d+")) {
            long t = Long.parseLong(v.trim());
            return t > 0 ? (t < 100000000000L ? t * 1000 : t) : System.currentTimeMillis();
        }
        try {
            return v == null ? System.currentTimeMillis() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Whether a hidden segment can be found by uid now at place "at": uid may find it (canFind),
     * it is within its time window, at's coordinates (when sent) are within its reach, and unless it
     * can be found repeatedly nobody else found it yet.
     */
    public boolean findable(Seg s, long uid, JSONObject at) {
        long now = System.currentTimeMillis(), d = duration(s.durationType);
        if (s.stype != 3 || !canFind(s, uid) || now < s.start - 60000 || (d > 0 && now > s.start + d)) {
            return false;
        }
        double m = meters(at, s.loc);
        if (reach(s.distanceType) > 0 && m > reach(s.distanceType)) {
            return false;
        }
        for (long f : s.founders.keySet()) {
            if (!s.repeat && f != uid && f != s.uid) {
                return false;
            }
        }
        return true;
    }

    /**
     * The scan rule: a scanned image matches a hidden item's discover image when the bytes are the
     * same, or when both decode as images whose 8x8 average-brightness hashes differ in at most
     * 10 of 64 bits and whose mean colours differ by at most 24 (of 255) in each channel (the same
     * picture re-encoded, scaled or lightly changed).
     */
    public static boolean sameScene(byte[] scan, byte[] hidden) {
        if (scan == null || hidden == null) {
            return false;
        }
        if (Arrays.equals(scan, hidden)) {
            return true;
        }
        long[] a = imageHash(scan), b = imageHash(hidden);
        return a != null && b != null && Long.bitCount(a[0] ^ b[0]) <= 10 && Math.abs(a[1] - b[1]) <= 24
                && Math.abs(a[2] - b[2]) <= 24 && Math.abs(a[3] - b[3]) <= 24;
    }

    /** {8x8 average hash, mean red, green, blue} of an image, null when the bytes are no image. */
    static long[] imageHash(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                return null;
            }
            double[] g = new double[64], rgbSum = new double[3];
            double sum = 0;
            int w = img.getWidth(), h = img.getHeight(), pixels = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    int n = 0;
                    for (int py = y * h / 8; py < Math.max(y * h / 8 + 1, (y + 1) * h / 8); py++) {
                        for (int px = x * w / 8; px < Math.max(x * w / 8 + 1, (x + 1) * w / 8); px++) {
                            int rgb = img.getRGB(Math.min(px, w - 1), Math.min(py, h - 1));
                            int r = rgb >> 16 & 255, gr = rgb >> 8 & 255, b = rgb & 255;
                            g[y * 8 + x] += 0.299 * r + 0.587 * gr + 0.114 * b;
                            rgbSum[0] += r;
                            rgbSum[1] += gr;
                            rgbSum[2] += b;
                            n++;
                        }
                    }
                    pixels += n;
                    g[y * 8 + x] /= n;
                    sum += g[y * 8 + x];
                }
            }
            long bits = 0;
            for (int i = 0; i < 64; i++) {
                bits |= g[i] > sum / 64 ? 1L << i : 0;
            }
            return new long[] {bits, Math.round(rgbSum[0] / pixels), Math.round(rgbSum[1] / pixels), Math.round(rgbSum[2] / pixels)};
        } catch (Exception e) {
            return null;
        }
    }

    /** Groups entities' hidden segments matching a scan: eid -> segments. */
    Map<Long, List<Seg>> scan(byte[] image, long uid, JSONObject at) {
        Map<Long, List<Seg>> found = new TreeMap<Long, List<Seg>>();
        for (Seg s : segments.values()) {
            if (findable(s, uid, at) && sameScene(image, s.discoverImage)) {
                if (!found.containsKey(s.eid)) {
                    found.put(s.eid, new ArrayList<Seg>());
                }
                found.get(s.eid).add(s);
            }
        }
        return found;
    }
}
