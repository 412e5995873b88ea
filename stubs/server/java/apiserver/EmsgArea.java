// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.Content.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Entity messages: inbox lists, unread counts, per-entity conversations, blocking; entity update flags. */
final class EmsgArea {

    private EmsgArea() {
    }

    static void register(ApiServer server) {
        final Content c = Content.of(server.store);

        // inbox
        Content.on(server, "/emsg/get_p2p_active_list", call -> actives(c, call, false));
        Content.on(server, "/emsg/get_sys_bc_active_list", call -> actives(c, call, true));
        Content.on(server, "/emsg/get_all_unreadn", call -> {
            long me = call.user();
            Set<Long> eids = new HashSet<Long>();
            int unread = 0;
            Content.Msg latest = null;
            for (Content.Msg m : c.messages) {
                if (m.to == me && !m.read) {
                    eids.add(m.eid);
                    unread++;
                    latest = m;
                }
            }
            JSONObject o = put(new JSONObject(), "enum", eids.size(), "unreadn", unread);
            if (latest != null) {
                JSONObject em = c.em(latest), u = c.user(latest.from);
                put(o, "latest_eid", latest.eid, "latest_ename", em.opt("ename"), "latest_eavatar", em.opt("eavatar"),
                        "latest_uid", latest.from, "latest_uname", u.opt("uname"), "latest_uavatar", u.opt("uavatar"),
                        "latest_msg_type", latest.type, "latest_msg_digest", Content.digest(latest),
                        "latest_time", Store.time(latest.time));
            }
            return o;
        });
        Content.on(server, "/emsg/remove_entity", call -> {
            long me = call.user(), eid = call.num("eid", 0);
            c.messages.removeIf(m -> m.to == me && m.eid == eid);
            return null;
        });

        // one entity's messages
        Content.on(server, "/emsg/get_entity_msgs", call -> {
            long me = call.user(), eid = call.num("eid", 0);
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (int i = c.messages.size() - 1; i >= 0; i--) {
                Content.Msg m = c.messages.get(i);
                if (m.to == me && m.eid == eid) {
                    items.add(c.em(m));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/emsg/clear_entity_unread", call -> {
            long me = call.user(), eid = call.num("eid", 0);
            for (Content.Msg m : c.messages) {
                m.read |= m.to == me && m.eid == eid;
            }
            return null;
        });

        // blocking
        Content.on(server, "/emsg/get_entity_msg_blocks", call ->
                put(new JSONObject(), "block_types", Content.arr(blocks(c, call))));
        Content.on(server, "/emsg/set_entity_msg_block", call -> {
            blocks(c, call).add((int) call.num("block_type", 0));
            return null;
        });
        Content.on(server, "/emsg/clear_entity_msg_block", call -> {
            blocks(c, call).remove((int) call.num("block_type", 0));
            return null;
        });

        // entities with news (new segments by others) since the user last opened them
        Content.on(server, "/emsg/get_all_updated", call -> {
            long me = call.user(), etype = call.num("etype", 0);
            boolean planted = call.flag("is_planter");
            List<Long> items = new ArrayList<Long>();
            Set<Long> updated = c.updated.get(me);
            for (long eid : updated == null ? new HashSet<Long>() : updated) {
                Content.Ent e = c.entities.get(eid);
                if (e != null && (etype <= 0 || e.etype == etype) && (!planted || c.tree(me).containsKey(eid))) {
                    items.add(eid);
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/emsg/clear_entity_updated", call -> {
            Set<Long> updated = c.updated.get(call.user());
            if (updated != null) {
                updated.remove(call.num("eid", 0));
            }
            return null;
        });
    }

    static Set<Integer> blocks(Content c, Call call) throws ApiError {
        String key = call.user() + ":" + c.ent(call.num("eid", 0)).eid;
        if (!c.blocks.containsKey(key)) {
            c.blocks.put(key, new java.util.TreeSet<Integer>());
        }
        return c.blocks.get(key);
    }

    /** EMA per entity conversation (its latest message and unread count), latest first, plus data.latest_time (ms). */
    static JSONObject actives(Content c, Call call, boolean sys) throws ApiError {
        long me = call.user(), latestTime = 0;
        Map<Long, JSONObject> byEntity = new LinkedHashMap<Long, JSONObject>();
        Map<Long, Integer> unread = new LinkedHashMap<Long, Integer>();
        for (int i = c.messages.size() - 1; i >= 0; i--) {
            Content.Msg m = c.messages.get(i);
            if (m.to != me || m.sys != sys) {
                continue;
            }
            latestTime = Math.max(latestTime, m.time);
            unread.put(m.eid, (unread.containsKey(m.eid) ? unread.get(m.eid) : 0) + (m.read ? 0 : 1));
            if (!byEntity.containsKey(m.eid)) {
                JSONObject em = c.em(m);
                em.remove("mid");
                em.remove("msg_content");
                if (m.from <= 0) { // a broadcast has no sender (the entity's creator is not one)
                    for (String k : new String[] {"uid", "uname", "uavatar", "umood"}) {
                        em.remove(k);
                    }
                }
                byEntity.put(m.eid, put(em, "msg_digest", Content.digest(m)));
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Map.Entry<Long, JSONObject> en : byEntity.entrySet()) {
            items.add(put(en.getValue(), "unreadn", unread.get(en.getKey())));
        }
        return put(Content.page(call, items), "latest_time", latestTime);
    }
}
