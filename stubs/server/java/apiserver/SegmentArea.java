// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.Content.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Segments (posts): publish, read, edit, comments, likes, labels; hidden items and scanning. */
final class SegmentArea {

    private SegmentArea() {
    }

    static void register(ApiServer server) {
        final Content c = Content.of(server.store);

        // publish, edit, delete
        Content.on(server, "/entity/pub_scene_segment", call -> c.ss(c.publish(call, call.user(), 1), call.user()));
        Content.on(server, "/entity/transpond_segment", call -> c.ss(c.publish(call, call.user(), 1), call.user()));
        Content.on(server, "/entity/update_seg_content", call -> {
            Content.Seg s = editable(c, call);
            c.fill(s, call, true);
            return c.s(s, call.user());
        });
        Content.on(server, "/entity/del_segment", call -> {
            c.deleteSeg(editable(c, call));
            return null;
        });
        Content.on(server, "/entity/migrate_segment", call -> {
            long me = call.user();
            Content.Seg s = editable(c, call);
            Content.Ent to = c.ent(call.num("teid", 0));
            if (!c.canPublish(to, me)) {
                throw Content.noRights();
            }
            s.eid = to.eid;
            s.labelIds.clear();
            c.touch(to, me);
            return null;
        });

        // read
        Content.on(server, "/entity/get_seg_profile", call -> {
            long me = call.user();
            Content.Seg s = c.seg(call.num("sid", 0));
            if (!c.canSee(s, me) && !(s.stype == 3 && c.canFind(s, me))) {
                throw Content.noRights();
            }
            return c.s(s, me);
        });
        Content.on(server, "/entity/get_newest_segments", call -> segments(c, call, 0, 0));
        Content.on(server, "/entity/get_label_segments", call -> segments(c, call, 0, 0));
        // before_time is a day picked in the page's calendar (its midnight) or now: that day counts as before
        Content.on(server, "/entity/get_before_segments", call -> segments(c, call, call.num("before_time", 0) + 86400000L, 0));
        Content.on(server, "/entity/get_after_segments", call -> segments(c, call, 0, call.num("after_time", 0)));
        Content.on(server, "/entity/get_segs_time_range", call -> {
            List<Content.Seg> segs = c.segsOf(EntityArea.visible(c, call).eid, call.user());
            return segs.isEmpty() ? new JSONObject() : put(new JSONObject(),
                    "earliest_create_time", Store.time(segs.get(segs.size() - 1).created),
                    "latest_create_time", Store.time(segs.get(0).created));
        });
        Content.on(server, "/share/share_segment", call -> {
            Content.Seg s = visible(c, call);
            c.shares.merge("s" + s.sid, 1, Integer::sum);
            return null;
        });

        // settings: visibility, place, labels
        Content.on(server, "/entity/get_seg_visible_range", call -> {
            Content.Seg s = visible(c, call);
            return put(new JSONObject(), "visible_type", s.vtype, "visible_users", Content.arr(c.users(s.visUids)),
                    "visible_gids", Content.arr(s.visGids));
        });
        Content.on(server, "/entity/update_seg_visible_range", call -> {
            range(editable(c, call), call);
            return null;
        });
        Content.on(server, "/entity/update_hidden_visible_range", call -> {
            Content.Seg s = c.seg(call.num("hid", 0));
            if (s.stype != 3) {
                throw new ApiError(Content.HIDDEN_NOT_EXIST, "hidden not exist");
            }
            range(editable(c, call, s), call);
            return null;
        });
        Content.on(server, "/entity/update_seg_place", call -> {
            Content.Seg s = editable(c, call);
            long place = call.num("place_eid", 0);
            if (place > 0) {
                c.ent(place);
            }
            s.placeEid = place;
            return null;
        });
        Content.on(server, "/entity/get_seg_labels", call -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (long id : visible(c, call).labelIds) {
                if (c.labels.containsKey(id)) {
                    items.add(c.lbl(c.labels.get(id)));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/update_seg_labels", call -> {
            Content.Seg s = editable(c, call);
            List<Long> ids = new ArrayList<Long>();
            for (long id : call.ids("label_ids")) {
                Content.Label l = c.labels.get(id);
                if (l != null && l.eid == s.eid) {
                    ids.add(id);
                    l.used = System.currentTimeMillis();
                }
            }
            s.labelIds = ids;
            return null;
        });

        // likes
        Content.on(server, "/entity/like_segment", call -> {
            long me = call.user();
            Content.Seg s = visible(c, call);
            if (s.likers.add(me) && s.uid != me) {
                List<Long> likers = new ArrayList<Long>(s.likers);
                Collections.reverse(likers);
                c.message(s.uid, me, s.eid, 8, put(new JSONObject(), "seg", c.s(s, s.uid), "liker_num", likers.size(),
                        "likers", Content.arr(c.users(likers))));
            }
            return null;
        });
        Content.on(server, "/entity/unlike_segment", call -> {
            visible(c, call).likers.remove(call.user());
            return null;
        });
        Content.on(server, "/entity/get_likers", call -> {
            Content.Seg s = visible(c, call);
            List<Long> likers = new ArrayList<Long>(s.likers);
            Collections.reverse(likers);
            return put(Content.page(call, c.users(likers)), "is_liked", s.likers.contains(call.user()),
                    "like_num", s.likers.size());
        });

        // comments and replies
        Content.on(server, "/entity/get_seg_comments", call -> {
            Content.Seg s = visible(c, call);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Comment cm : c.comments.values()) {
                if (cm.sid == s.sid) {
                    items.add(c.c(cm));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/entity/add_seg_comment", call -> {
            long me = call.user();
            Content.Seg s = visible(c, call);
            Content.Comment cm = new Content.Comment();
            cm.cid = c.id();
            cm.sid = s.sid;
            cm.uid = me;
            cm.text = call.need("comment");
            Content.Comment to = c.comments.get(call.num("fcid", 0));
            if (call.num("fcid", 0) > 0 && (to == null || to.sid != s.sid)) {
                throw new ApiError(Content.COMMENT_NOT_EXIST, "comment not exist");
            }
            c.comments.put(cm.cid, cm);
            if (to != null) {
                cm.fcid = to.cid;
                cm.recvUid = to.uid;
                if (to.uid != me) {
                    c.message(to.uid, me, s.eid, 10, put(new JSONObject(), "cid", cm.cid, "comment_text", cm.text,
                            "rcid", to.cid, "rcomment_text", to.text, "seg", c.s(s, to.uid)));
                }
            }
            if (s.uid != me && (to == null || to.uid != s.uid)) {
                c.message(s.uid, me, s.eid, 9, put(new JSONObject(), "cid", cm.cid, "comment_text", cm.text, "seg", c.s(s, s.uid)));
            }
            return put(new JSONObject(), "cid", cm.cid);
        });
        Content.on(server, "/entity/del_seg_comment", call -> {
            long me = call.user();
            Content.Comment cm = c.comments.get(call.num("cid", 0));
            if (cm == null) {
                throw new ApiError(Content.COMMENT_NOT_EXIST, "comment not exist");
            }
            Content.Seg s = c.seg(cm.sid);
            if (cm.uid != me && s.uid != me && !c.ent(s.eid).owners.contains(me)) {
                throw Content.noRights();
            }
            c.comments.remove(cm.cid);
            return null;
        });

        // hidden items
        Content.on(server, "/entity/pub_hidden_seg", call -> {
            long me = call.user();
            Call.Upload image = call.files.get("discover_image");
            if (image == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "missing discover_image");
            }
            Content.Seg s = c.publish(call, me, 3);
            if (s.rsid > 0) {
                return c.ss(s, me);
            }
            s.rsid = c.id();
            s.discoverImage = image.data;
            s.discoverUrl = call.keepFile("discover_image");
            s.loc = Content.loc(call);
            s.distanceType = (int) call.num("distance_type", -1);
            s.durationType = (int) call.num("duration_type", -1);
            s.start = Content.startTime(call.str("start_time"));
            s.repeat = call.flag("can_discover_repeatedly");
            s.message = call.str("message");
            if (call.flag("send_note")) {
                List<Long> to = new ArrayList<Long>(s.visUids);
                for (long gid : s.visGids) {
                    to.addAll(c.groupMembers(gid));
                }
                for (long uid : new java.util.LinkedHashSet<Long>(to)) {
                    if (uid != me) {
                        c.message(uid, me, s.eid, 5, put(new JSONObject(), "message", s.message, "discover_url", s.discoverUrl));
                    }
                }
            }
            return c.ss(s, me);
        });
        Content.on(server, "/entity/get_realscenes_nearby", call -> {
            long me = call.user();
            JSONObject at = Content.loc(call);
            double radius = call.num("radius", 0) > 0 ? call.num("radius", 0) : 10000;
            List<JSONObject> items = hiddenAround(c, me, at, s -> Content.meters(at, s.loc) <= radius);
            int count = (int) call.num("count", 0);
            return Content.page(call, count > 0 && items.size() > count ? items.subList(0, count) : items);
        });
        Content.on(server, "/entity/get_realscenes_in_area", call -> {
            long me = call.user();
            JSONObject at = Content.loc(call);
            double w = call.dbl("bound_width", 0) > 0 ? call.dbl("bound_width", 0) : 5000;
            double h = call.dbl("bound_height", 0) > 0 ? call.dbl("bound_height", 0) : 5000;
            return Content.page(call, hiddenAround(c, me, at, s -> {
                JSONObject corner = put(Content.copy(s.loc, new JSONObject()), "latitude", at.optDouble("latitude"));
                return Content.meters(at, corner) <= w / 2 && Content.meters(corner, s.loc) <= h / 2;
            }));
        });
        Content.on(server, "/entity/set_user_found", call -> {
            long me = call.user();
            for (long sid : call.ids("sids")) {
                Content.Seg s = c.seg(sid);
                if (s.stype != 3 || (!s.founders.containsKey(me) && !c.findable(s, me, null))) {
                    throw new ApiError(Content.HIDDEN_NOT_EXIST, "hidden not exist");
                }
                if (!s.founders.containsKey(me)) {
                    s.founders.put(me, put(new JSONObject(), "time", Store.time(System.currentTimeMillis()), "address", call.str("address")));
                    if (s.uid != me) {
                        c.message(s.uid, me, s.eid, 6, put(new JSONObject(), "seg", c.s(s, s.uid)));
                    }
                }
            }
            return null;
        });
        Content.on(server, "/scan/scan_entity", call -> {
            long me = call.user();
            Call.Upload image = call.files.get("scan_img");
            if (image == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "missing scan_img");
            }
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Map.Entry<Long, List<Content.Seg>> en : c.scan(image.data, me, Content.loc(call)).entrySet()) {
                List<JSONObject> segs = new ArrayList<JSONObject>();
                for (Content.Seg s : en.getValue()) {
                    segs.add(c.s(s, me));
                }
                items.add(put(c.e(c.entities.get(en.getKey())), "total_num", segs.size(), "items", Content.arr(segs)));
            }
            return Content.page(call, items);
        });
    }

    interface SegTest {
        boolean test(Content.Seg s);
    }

    /** Hidden items with a place that the user may find (or found, or hid), nearest first, as HP. */
    static List<JSONObject> hiddenAround(Content c, long me, JSONObject at, SegTest in) {
        List<Content.Seg> list = new ArrayList<Content.Seg>();
        for (Content.Seg s : c.segments.values()) {
            if (s.stype == 3 && Content.hasCoords(s.loc) && Content.hasCoords(at)
                    && (s.founders.containsKey(me) || s.uid == me || c.findable(s, me, null)) && in.test(s)) {
                list.add(s);
            }
        }
        Collections.sort(list, Comparator.comparingDouble(s -> Content.meters(at, s.loc)));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Content.Seg s : list) {
            out.add(c.hp(s, me, at));
        }
        return out;
    }

    /** An entity's segments the user sees as SS, newest first (sort_type 1: oldest first), by reid, label and time. */
    static JSONObject segments(Content c, Call call, long before, long after) throws ApiError {
        long me = call.user(), reid = call.num("reid", 0), label = call.num("label_id", 0);
        List<Content.Seg> segs = new ArrayList<Content.Seg>();
        for (Content.Seg s : c.segsOf(EntityArea.visible(c, call).eid, me)) {
            if ((reid <= 0 || s.reid == reid) && (label <= 0 || s.labelIds.contains(label))
                    && (before <= 0 || s.created < before) && (after <= 0 || s.created > after)) {
                segs.add(s);
            }
        }
        if (call.num("sort_type", 0) == 1) {
            Collections.reverse(segs);
        }
        return Content.page(call, c.ssList(segs, me));
    }

    /** A segment the user sees; a hidden one also while the user may find it (opened from a scan's results). */
    static Content.Seg visible(Content c, Call call) throws ApiError {
        Content.Seg s = c.seg(call.num("sid", 0));
        if (!c.canSee(s, call.user()) && !(s.stype == 3 && c.canFind(s, call.user()))) {
            throw Content.noRights();
        }
        return s;
    }

    static Content.Seg editable(Content c, Call call) throws ApiError {
        return editable(c, call, c.seg(call.num("sid", 0)));
    }

    /** The segment's creator or an owner of its entity may change it. */
    static Content.Seg editable(Content c, Call call, Content.Seg s) throws ApiError {
        long me = call.user();
        if (s.uid != me && !c.ent(s.eid).owners.contains(me)) {
            throw Content.noRights();
        }
        return s;
    }

    static void range(Content.Seg s, Call call) {
        s.vtype = (int) call.num("visible_type", s.vtype);
        s.visUids = call.ids("visible_uids");
        s.visGids = call.ids("visible_gids");
    }
}
