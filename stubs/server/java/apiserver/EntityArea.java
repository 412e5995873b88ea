// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.Content.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Entities: creation, profile and settings, owners, merges, the user's tree, follows, labels, nearby, shake. */
final class EntityArea {

    private static final Random RANDOM = new Random();

    private EntityArea() {
    }

    /** The server's own records the app counts on: the strategy entity, open to all, made by the product team. */
    private static void seedStrategyEntity(Store store, Content c) {
        try {
            long team = UserArea.newUser(store, "TA团队", 0, null).getLong("uid");
            synchronized (c) {
                Content.Ent e = c.newEntity(team, 10, 14, "产品攻略", null);
                c.entities.remove(e.eid);
                e.eid = STRATEGY_EID;
                e.open = true;
                c.entities.put(e.eid, e);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The product team's strategy entity, which the app's Discover tab opens by this fixed id. */
    public static final long STRATEGY_EID = 299163080690937856L;

    static void register(ApiServer server) {
        final Content c = Content.of(server.store);
        seedStrategyEntity(server.store, c);

        // create
        Content.on(server, "/entity/create_entity", call -> {
            long me = call.user();
            Content.Ent e = newEntity(c, call, me);
            call.keepFileAt("eavatar", e.avatar);
            e.mood = call.str("mood");
            e.ownerType = (int) call.num("owner_type", 1);
            e.visibleType = (int) call.num("visible_type", 3);
            e.visUids = call.ids("visible_uids");
            e.visGids = call.ids("visible_gids");
            e.open = call.flag("is_open");
            for (long uid : call.ids("owner_uids")) {
                invite(c, e, me, uid);
            }
            Content.Pick p = c.pick(me, e.eid, (int) call.num("ebranch", 0), true);
            for (long to : call.ids("notify_uids")) {
                c.message(to, me, e.eid, 4, put(new JSONObject(), "close_status", c.closeStatus(e, to)));
            }
            return c.ure(e, p);
        });
        Content.on(server, "/entity/create_open_entity", call -> {
            long me = call.user();
            for (Content.Ent o : c.entities.values()) {
                if (o.open && o.etype == call.num("etype", 0) && o.name.equalsIgnoreCase(call.need("ename").trim())) {
                    throw new ApiError(Content.OPEN_ENTITY_EXISTS, "open entity exists");
                }
            }
            Content.Ent e = newEntity(c, call, me);
            e.open = true;
            e.ownerType = 3;
            return c.e(e);
        });
        Content.on(server, "/entity/init_user_world_3", call -> {
            call.user();
            return null;
        });

        // profile and settings
        Content.on(server, "/entity/get_basic_info", call -> c.ep(visible(c, call)));
        Content.on(server, "/entity/get_identity", call ->
                put(new JSONObject(), "identity", c.identity(c.ent(call.num("eid", 0)), call.user())));
        Content.on(server, "/entity/del_entity", call -> {
            Content.Ent e = c.ent(call.num("eid", 0));
            if (e.creator != call.user()) {
                throw Content.noRights();
            }
            c.deleteEntity(e);
            return null;
        });
        Content.on(server, "/entity/update_avatar", call -> {
            Content.Ent e = owned(c, call);
            e.avatar = need(call.keepFileAt("eavatar", e.avatar));
            return put(new JSONObject(), "eavatar", e.avatar);
        });
        Content.on(server, "/entity/update_bg", call -> {
            Content.Ent e = owned(c, call);
            e.bg = need(call.keepFileAt("bg", e.bg));
            return put(new JSONObject(), "bg", e.bg);
        });
        Content.on(server, "/entity/update_name", call -> {
            owned(c, call).name = call.need("ename");
            return null;
        });
        Content.on(server, "/entity/update_mood", call -> {
            owned(c, call).mood = call.str("mood");
            return null;
        });
        Content.on(server, "/entity/update_location_switch", call -> {
            owned(c, call).locSwitch = call.flag("is_show");
            return null;
        });
        Content.on(server, "/entity/update_location", call -> {
            owned(c, call).loc = Content.loc(call);
            return null;
        });
        Content.on(server, "/entity/set_open", call -> {
            owned(c, call).open = call.flag("is_open");
            return null;
        });
        Content.on(server, "/entity/update_visible_range", call -> {
            Content.Ent e = owned(c, call);
            e.visibleType = (int) call.num("visible_type", e.visibleType);
            e.visUids = call.ids("visible_uids");
            e.visGids = call.ids("visible_gids");
            return null;
        });
        Content.on(server, "/entity/get_visible_range", call -> {
            Content.Ent e = visible(c, call);
            List<JSONObject> users = new ArrayList<JSONObject>();
            for (long uid : e.visUids) {
                users.add(put(c.user(uid), "identity", c.identity(e, uid)));
            }
            return put(new JSONObject(), "visible_type", e.visibleType, "visible_users", Content.arr(users),
                    "visible_gids", Content.arr(e.visGids));
        });

        // owners, invitations, applications
        Content.on(server, "/entity/get_owners", call -> {
            Content.Ent e = visible(c, call);
            return put(new JSONObject(), "owner_type", e.ownerType, "owners", Content.arr(c.users(e.owners)));
        });
        Content.on(server, "/entity/add_owners", call -> {
            Content.Ent e = owned(c, call);
            for (long uid : call.ids("owner_uids")) {
                invite(c, e, call.user(), uid);
            }
            return null;
        });
        Content.on(server, "/entity/delete_owners", call -> {
            Content.Ent e = c.ent(call.num("eid", 0));
            if (e.creator != call.user()) {
                throw Content.noRights();
            }
            for (long uid : call.ids("owner_uids")) {
                if (uid != e.creator) {
                    e.owners.remove(uid);
                    e.invited.remove(uid);
                }
            }
            return null;
        });
        Content.on(server, "/entity/agree_to_own", call -> {
            long me = call.user();
            Content.Ent e = c.ent(call.num("eid", 0));
            if (!e.owners.contains(me)) {
                Long inviter = e.invited.remove(me);
                if (inviter == null) {
                    throw new ApiError(Content.EMSG_NOT_EXIST, "no invitation");
                }
                e.owners.add(me);
                c.message(inviter, me, e.eid, 2, null);
                for (long o : new ArrayList<Long>(e.owners)) {
                    if (o != me && o != inviter) {
                        c.message(o, me, e.eid, 20, put(new JSONObject(), "inviter", c.user(inviter), "receiver", c.user(me)));
                    }
                }
            }
            Content.Pick p = c.tree(me).get(e.eid);
            return c.ure(e, p != null ? p : c.pick(me, e.eid, 0, true));
        });
        Content.on(server, "/entity/reject_to_own", call -> {
            c.ent(call.num("eid", 0)).invited.remove(call.user());
            return null;
        });
        Content.on(server, "/entity/abandon_to_own", call -> {
            long me = call.user();
            Content.Ent e = owned(c, call);
            if (e.owners.size() == 1) {
                throw Content.noRights();
            }
            e.owners.remove(me);
            if (e.creator == me) {
                e.creator = e.owners.iterator().next();
            }
            c.messageOwners(e, me, 3, null);
            return null;
        });
        Content.on(server, "/entity/apply_to_be_owner_2", call -> {
            long me = call.user();
            Content.Ent e = visible(c, call);
            if (!e.owners.contains(me)) {
                e.applicants.put(me, call.str("message"));
                c.messageOwners(e, me, 13, put(new JSONObject(), "message", call.str("message")));
            }
            Content.Pick p = c.tree(me).get(e.eid);
            return put(new JSONObject(), "seq_num", (p != null ? p : c.pick(me, e.eid, 2, true)).seq);
        });
        Content.on(server, "/entity/agree_with_own_request_2", call -> {
            long me = call.user(), applicant = call.num("applicant_uid", 0);
            Content.Ent e = owned(c, call);
            if (!e.applicants.containsKey(applicant)) {
                throw new ApiError(Content.EMSG_NOT_EXIST, "no application");
            }
            e.applicants.remove(applicant);
            e.owners.add(applicant);
            c.message(applicant, me, e.eid, 14, null);
            for (long o : new ArrayList<Long>(e.owners)) {
                if (o != me && o != applicant) {
                    c.message(o, me, e.eid, 21, put(new JSONObject(), "applicant", c.user(applicant), "receiver", c.user(me)));
                }
            }
            return null;
        });
        Content.on(server, "/entity/refuse_own_request", call -> {
            long applicant = call.num("applicant_uid", 0);
            Content.Ent e = owned(c, call);
            if (!e.applicants.containsKey(applicant)) {
                throw new ApiError(Content.EMSG_NOT_EXIST, "no application");
            }
            e.applicants.remove(applicant);
            c.message(applicant, call.user(), e.eid, 15, put(new JSONObject(), "message", call.str("message")));
            return null;
        });
        Content.on(server, "/entity/get_own_invitation_code", call -> {
            Content.Ent e = owned(c, call);
            long now = System.currentTimeMillis();
            if (e.inviteCode == null || e.inviteExpire < now) {
                e.inviteCode = newCode(c);
                e.inviteExpire = now + 7 * 86400000L;
            }
            return put(new JSONObject(), "invitation_code", e.inviteCode, "valid_time", (int) ((e.inviteExpire - now) / 1000));
        });
        Content.on(server, "/entity/verify_invitation_code", call -> {
            long me = call.user();
            for (Content.Ent e : c.entities.values()) {
                if (call.need("invitation_code").trim().equalsIgnoreCase(e.inviteCode)) {
                    if (e.inviteExpire < System.currentTimeMillis()) {
                        throw new ApiError(Content.INVITE_CODE_EXPIRED, "invitation code expired");
                    }
                    e.invited.remove(me);
                    if (e.owners.add(me)) {
                        c.messageOwners(e, me, 21, put(new JSONObject(), "applicant", c.user(me), "receiver", c.user(me)));
                    }
                    Content.Pick p = c.tree(me).get(e.eid);
                    return c.ure(e, p != null ? p : c.pick(me, e.eid, 0, true));
                }
            }
            throw new ApiError(Content.INVITE_CODE_NOT_EXIST, "invitation code not exist");
        });
        Content.on(server, "/entity/recommend_entity_to_friends", call -> {
            Content.Ent e = visible(c, call);
            for (long to : call.ids("fuids")) {
                c.message(to, call.user(), e.eid, 16, null);
            }
            return null;
        });

        // merges
        Content.on(server, "/entity/apply_for_merging_entity", call -> {
            long me = call.user();
            Content.Ent from = owned(c, call), to = c.ent(call.num("teid", 0));
            if (from == to) {
                throw new ApiError(50040600, "can't merge an entity into itself");
            }
            to.mergeApplications.put(from.eid, me);
            c.messageOwners(to, me, 17, put(entityFields(c, from, "applicant_"), "message", call.str("message")));
            return null;
        });
        Content.on(server, "/entity/agree_merge_application", call -> {
            Content.Ent to = owned(c, call), from = application(c, call, to);
            for (Content.Seg s : c.segments.values()) {
                s.eid = s.eid == from.eid ? to.eid : s.eid;
                s.reid = s.reid == from.eid ? to.eid : s.reid;
            }
            for (Content.Label l : c.labels.values()) {
                l.eid = l.eid == from.eid ? to.eid : l.eid;
            }
            to.owners.addAll(from.owners);
            to.followers.addAll(from.followers);
            for (Map<Long, Content.Pick> t : c.picks.values()) {
                Content.Pick p = t.remove(from.eid);
                if (p != null && !t.containsKey(to.eid)) {
                    t.put(to.eid, p);
                }
            }
            c.deleteEntity(from);
            c.touch(to, call.user());
            c.message(call.num("applicant_uid", 0), call.user(), from.eid, 18, entityFields(c, to, "target_"));
            return null;
        });
        Content.on(server, "/entity/refuse_merge_application", call -> {
            Content.Ent to = owned(c, call), from = application(c, call, to);
            c.message(call.num("applicant_uid", 0), call.user(), from.eid, 19,
                    put(entityFields(c, to, "target_"), "message", call.str("message")));
            return null;
        });

        // the user's tree and close status
        Content.on(server, "/user/get_user_related_entities_3", call -> {
            long me = call.user(), target = call.num("uid", 0) > 0 ? call.num("uid", 0) : me;
            List<Map.Entry<Long, Content.Pick>> tree = new ArrayList<Map.Entry<Long, Content.Pick>>(c.tree(target).entrySet());
            Collections.sort(tree, Comparator.comparingLong(en -> en.getValue().seq));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Map.Entry<Long, Content.Pick> en : tree) {
                Content.Ent e = c.entities.get(en.getKey());
                if (e != null && (target == me || (en.getValue().visible && c.canSee(e, me)))) {
                    items.add(c.ure(e, en.getValue()));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/user/pick_entity", call -> {
            long me = call.user();
            Content.Ent e = visible(c, call);
            return c.ure(e, c.pick(me, e.eid, (int) call.num("ebranch", 0), !call.params.containsKey("is_visible") || call.flag("is_visible")));
        });
        Content.on(server, "/user/unpick_entity", call -> {
            long me = call.user();
            Content.Ent e = c.ent(call.num("eid", 0));
            c.tree(me).remove(e.eid);
            if (call.flag("is_follow")) {
                e.followers.add(me);
            }
            return null;
        });
        Content.on(server, "/user/update_entities_seq_num", call -> {
            List<Long> eids = call.ids("eids"), seqs = call.ids("seq_nums");
            Map<Long, Content.Pick> tree = c.tree(call.user());
            for (int i = 0; i < Math.min(eids.size(), seqs.size()); i++) {
                if (tree.containsKey(eids.get(i))) {
                    tree.get(eids.get(i)).seq = seqs.get(i);
                }
            }
            return null;
        });
        Content.on(server, "/entity/get_close_status", call ->
                put(new JSONObject(), "close_status", c.closeStatus(visible(c, call), call.user())));
        Content.on(server, "/entity/update_close_status", call -> {
            long me = call.user();
            Content.Ent e = visible(c, call);
            int status = (int) call.num("close_status", 1);
            Content.Pick p = null;
            if (status == 3) {
                p = c.pick(me, e.eid, (int) call.num("ebranch", 0), !call.params.containsKey("is_visible") || call.flag("is_visible"));
            } else {
                c.tree(me).remove(e.eid);
                if (status == 2) {
                    e.followers.add(me);
                } else {
                    e.followers.remove(me);
                }
            }
            return put(new JSONObject(), "seq_num", p == null ? 0 : p.seq);
        });

        // entity lists
        Content.on(server, "/entity/get_publishable_entities", call -> Content.page(call, mine(c, call.user(), true)));
        Content.on(server, "/entity/get_can_hide_entities", call -> Content.page(call, mine(c, call.user(), true)));
        Content.on(server, "/entity/get_seg_relatable_entities", call -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject e : mine(c, call.user(), false)) {
                if (e.optLong("eid") != call.num("eid", 0)) {
                    items.add(e);
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/get_assoc_entities", call -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Map.Entry<Long, Integer> a : c.assoc(visible(c, call)).entrySet()) {
                if (c.canSee(c.entities.get(a.getKey()), call.user())) {
                    items.add(put(c.e(c.entities.get(a.getKey())), "seqnum", a.getValue()));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/get_nearby_entities", call -> {
            long me = call.user();
            final JSONObject at = Content.loc(call);
            List<Content.Ent> near = new ArrayList<Content.Ent>();
            for (Content.Ent e : c.entities.values()) {
                if (Content.hasCoords(e.loc) && (e.open || e.locSwitch) && c.canSee(e, me)
                        && (call.num("etype", 0) <= 0 || e.etype == call.num("etype", 0))) {
                    near.add(e);
                }
            }
            Collections.sort(near, Comparator.comparingDouble(e -> Content.meters(at, e.loc)));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Ent e : near) {
                items.add(c.eNear(e, at));
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/shake_entities", call -> {
            long me = call.user(), now = System.currentTimeMillis();
            Long last = c.lastShake.put(me, now);
            if (last != null && now - last < 1000) {
                throw new ApiError(Content.SHAKE_TOO_OFTEN, "shake too often");
            }
            List<Content.Ent> pool = new ArrayList<Content.Ent>();
            for (Content.Ent e : c.entities.values()) {
                if (!e.owners.contains(me) && !c.tree(me).containsKey(e.eid) && c.canSee(e, me) && !c.segsOf(e.eid, me).isEmpty()) {
                    pool.add(e);
                }
            }
            List<JSONObject> items = new ArrayList<JSONObject>();
            if (!pool.isEmpty()) {
                Content.Ent e = pool.get(RANDOM.nextInt(pool.size()));
                List<Content.Seg> segs = c.segsOf(e.eid, me);
                int at = RANDOM.nextInt(segs.size());
                items.add(put(new JSONObject(), "shake_out_entity", c.e(e), "seg", c.s(segs.get(at), me), "seg_offset", at));
            }
            return Content.page(call, items);
        });

        // follows
        Content.on(server, "/entity/batch_follow", call -> {
            for (long eid : call.ids("eids")) {
                Content.Ent e = c.ent(eid);
                if (c.canSee(e, call.user())) {
                    e.followers.add(call.user());
                }
            }
            return null;
        });
        Content.on(server, "/entity/unfollow", call -> {
            c.ent(call.num("eid", 0)).followers.remove(call.user());
            return null;
        });
        Content.on(server, "/entity/get_followers", call ->
                Content.page(call, c.users(new ArrayList<Long>(visible(c, call).followers))));
        Content.on(server, "/entity/get_followed_entities", call -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Ent e : c.entities.values()) {
                if (e.followers.contains(call.user())) {
                    items.add(c.e(e));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/get_followed_entity_dynamic", call -> {
            long me = call.user();
            List<Content.Seg> segs = followedSegs(c, me);
            if (call.num("offset", 0) <= 0) {
                c.feedSeen.put(me, System.currentTimeMillis());
            }
            return Content.page(call, c.ssList(segs, me));
        });
        Content.on(server, "/entity/has_followed_entity_update", call -> {
            long me = call.user();
            Long seen = c.feedSeen.get(me);
            for (Content.Seg s : followedSegs(c, me)) {
                if (s.uid != me && (seen == null || s.created > seen)) {
                    return put(new JSONObject(), "has_update", 1, "eavatar", c.entities.get(s.eid).avatar);
                }
            }
            return put(new JSONObject(), "has_update", 0);
        });
        Content.on(server, "/entity/get_unfollowed_entities", call -> {
            long me = call.user();
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Map.Entry<Long, Content.Pick> en : c.tree(call.num("target_uid", 0)).entrySet()) {
                Content.Ent e = c.entities.get(en.getKey());
                if (e != null && en.getValue().visible && c.canSee(e, me) && !e.followers.contains(me) && !e.owners.contains(me)
                        && !c.tree(me).containsKey(e.eid)) {
                    items.add(c.e(e));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/share/share_entity", call -> {
            Content.Ent e = visible(c, call);
            c.shares.merge("e" + e.eid, 1, Integer::sum);
            return null;
        });

        // labels
        Content.on(server, "/entity/add_label", call -> {
            Content.Ent e = owned(c, call);
            String text = call.need("label").trim();
            for (Content.Label l : c.labels.values()) {
                if (l.eid == e.eid && l.label.equals(text)) {
                    return put(new JSONObject(), "label_id", l.id);
                }
            }
            Content.Label l = new Content.Label();
            l.id = c.id();
            l.eid = e.eid;
            l.cuid = call.user();
            l.label = text;
            c.labels.put(l.id, l);
            return put(new JSONObject(), "label_id", l.id);
        });
        Content.on(server, "/entity/del_label", call -> {
            Content.Label l = label(c, call);
            c.labels.remove(l.id);
            for (Content.Seg s : c.segments.values()) {
                s.labelIds.remove(l.id);
            }
            return null;
        });
        Content.on(server, "/entity/update_label", call -> {
            label(c, call).label = call.need("label").trim();
            return null;
        });
        Content.on(server, "/entity/get_labels", call -> {
            Content.Ent e = visible(c, call);
            List<Content.Label> list = new ArrayList<Content.Label>();
            for (Content.Label l : c.labels.values()) {
                if (l.eid == e.eid) {
                    list.add(l);
                }
            }
            boolean byUse = call.num("sort_type", 0) == 1;
            Collections.sort(list, Comparator.comparingLong((Content.Label l) -> byUse ? -l.used : l.created));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Label l : list) {
                items.add(c.lbl(l));
            }
            return Content.page(call, items);
        });
    }

    static Content.Ent newEntity(Content c, Call call, long me) throws ApiError {
        return c.newEntity(me, (int) call.num("etype", 1), (int) call.num("sub_etype", 0), call.need("ename").trim(),
                Content.loc(call));
    }

    static void invite(Content c, Content.Ent e, long inviter, long uid) {
        if (!e.owners.contains(uid) && uid > 0) {
            e.invited.put(uid, inviter);
            c.message(uid, inviter, e.eid, 1, null);
        }
    }

    static String newCode(Content c) {
        while (true) {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            boolean used = false;
            for (Content.Ent e : c.entities.values()) {
                used |= code.equals(e.inviteCode);
            }
            if (!used) {
                return code;
            }
        }
    }

    /** prefix + eid, etype, sub_etype, ename, eavatar: how merge messages name an entity. */
    static JSONObject entityFields(Content c, Content.Ent e, String prefix) {
        return put(new JSONObject(), prefix + "eid", e.eid, prefix + "etype", e.etype, prefix + "sub_etype", e.subEtype,
                prefix + "ename", e.name, prefix + "eavatar", e.avatar);
    }

    static Content.Ent application(Content c, Call call, Content.Ent to) throws ApiError {
        Content.Ent from = c.ent(call.num("applicant_eid", 0));
        if (to.mergeApplications.remove(from.eid) == null) {
            throw new ApiError(Content.EMSG_NOT_EXIST, "no merge application");
        }
        return from;
    }

    static Content.Ent owned(Content c, Call call) throws ApiError {
        return c.owned(call.num("eid", 0), call.user());
    }

    static Content.Ent visible(Content c, Call call) throws ApiError {
        Content.Ent e = c.ent(call.num("eid", 0));
        if (!c.canSee(e, call.user())) {
            throw Content.noRights();
        }
        return e;
    }

    static Content.Label label(Content c, Call call) throws ApiError {
        Content.Label l = c.labels.get(call.num("label_id", 0));
        if (l == null) {
            throw new ApiError(50040404, "label not exist");
        }
        c.owned(l.eid, call.user());
        return l;
    }

    static String need(String url) throws ApiError {
        if (url == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "missing file");
        }
        return url;
    }

    /** The user's tree (by seq) then other owned entities, as E; publishable only: those the user may post to. */
    static List<JSONObject> mine(Content c, long me, boolean publishable) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<Map.Entry<Long, Content.Pick>> tree = new ArrayList<Map.Entry<Long, Content.Pick>>(c.tree(me).entrySet());
        Collections.sort(tree, Comparator.comparingLong(en -> en.getValue().seq));
        List<Content.Ent> ents = new ArrayList<Content.Ent>();
        for (Map.Entry<Long, Content.Pick> en : tree) {
            if (c.entities.containsKey(en.getKey())) {
                ents.add(c.entities.get(en.getKey()));
            }
        }
        for (Content.Ent e : c.entities.values()) {
            if (e.owners.contains(me) && !ents.contains(e)) {
                ents.add(e);
            }
        }
        for (Content.Ent e : ents) {
            if (publishable ? c.canPublish(e, me) : c.canSee(e, me)) {
                out.add(c.e(e));
            }
        }
        return out;
    }

    static List<Content.Seg> followedSegs(Content c, long me) {
        List<Content.Seg> out = new ArrayList<Content.Seg>();
        for (Content.Seg s : c.segments.values()) {
            Content.Ent e = c.entities.get(s.eid);
            if (e != null && e.followers.contains(me) && c.canSee(s, me)) {
                out.add(s);
            }
        }
        return Content.newestFirst(out);
    }
}
