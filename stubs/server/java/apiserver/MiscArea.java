// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.Content.put;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search, recommendations, saved websites and the web link digest. */
final class MiscArea {

    static final int WEBGATE_FAULT = 50230099;

    private MiscArea() {
    }

    static void register(ApiServer server) {
        final Content c = Content.of(server.store);

        // search
        Content.on(server, "/search/search_entities", call -> {
            long me = call.user();
            int scope = (int) call.num("scope_type", 0);
            List<Long> etypes = call.ids("etypes");
            final JSONObject at = Content.loc(call);
            List<Content.Ent> found = new ArrayList<Content.Ent>();
            for (Content.Ent e : c.entities.values()) {
                boolean inScope = scope == 1 ? e.owners.contains(me) : scope == 2 ? e.open && c.canSee(e, me)
                        : scope == 3 ? c.canPublish(e, me) : c.canSee(e, me);
                if (inScope && matches(e.name, call.str("keyword")) && (etypes.isEmpty() || etypes.contains((long) e.etype))) {
                    found.add(e);
                }
            }
            if (Content.hasCoords(at)) {
                Collections.sort(found, Comparator.comparingDouble(e -> {
                    double m = Content.meters(at, e.loc);
                    return m < 0 ? Double.MAX_VALUE : m;
                }));
            }
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Ent e : found) {
                items.add(c.e(e));
            }
            return Content.page(call, items);
        });
        Content.on(server, "/search/search_entity_segs", call -> Content.page(call, segs(c, call, 0, false, false)));
        Content.on(server, "/search/search_ref_recom_segs", call -> Content.page(call, segs(c, call, 0, true, false)));
        Content.on(server, "/search/search_entity_inside_segs", call ->
                Content.page(call, segs(c, call, EntityArea.visible(c, call).eid, false, true)));
        Content.on(server, "/search/search_sys_user", call -> {
            call.user();
            String k = call.str("keyword") == null ? "" : call.str("keyword").trim();
            List<Long> uids = new ArrayList<Long>();
            for (Map.Entry<Long, JSONObject> u : c.store.users.entrySet()) {
                if (matches(u.getValue().optString("uname"), k) || k.equals(String.valueOf(u.getKey()))
                        || k.equals(u.getValue().optString("mobile"))) {
                    uids.add(u.getKey());
                }
            }
            Collections.sort(uids);
            return Content.page(call, c.users(uids));
        });

        // recommendations: the most followed, picked and written open or public entities of a type
        Content.on(server, "/recommend/get_recom_entities", call -> {
            long me = call.user(), etype = call.num("etype", 0);
            final Map<Content.Ent, Integer> score = new HashMap<Content.Ent, Integer>();
            for (Content.Ent e : c.entities.values()) {
                if ((e.open || e.visibleType == 3) && !e.owners.contains(me) && (etype <= 0 || e.etype == etype)) {
                    int n = e.followers.size() + c.segsOf(e.eid, me).size();
                    for (Map<Long, Content.Pick> t : c.picks.values()) {
                        n += t.containsKey(e.eid) ? 1 : 0;
                    }
                    score.put(e, n);
                }
            }
            List<Content.Ent> list = new ArrayList<Content.Ent>(score.keySet());
            Collections.sort(list, Comparator.comparingInt((Content.Ent e) -> -score.get(e)).thenComparingLong(e -> -e.eid));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Ent e : list) {
                items.add(c.e(e));
            }
            return Content.page(call, items);
        });

        // saved websites
        Content.on(server, "/collection/get_my_common_websites", call -> {
            long me = call.user();
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (Content.Site s : c.sites.values()) {
                if (s.uid == me) {
                    items.add(put(new JSONObject(), "website_id", s.id, "website_name", s.name, "website_url", s.url,
                            "website_icon", s.icon));
                }
            }
            return Content.page(call, items);
        });
        Content.on(server, "/collection/add_my_common_website", call -> {
            Content.Site s = new Content.Site();
            s.uid = call.user();
            s.id = c.id();
            s.url = call.need("website_url");
            s.name = call.str("website_name") != null ? call.str("website_name") : s.url;
            s.icon = call.keepFile("website_icon");
            c.sites.put(s.id, s);
            return put(new JSONObject(), "website_id", s.id);
        });
        Content.on(server, "/collection/del_my_common_website", call -> {
            Content.Site s = c.sites.get(call.num("website_id", 0));
            if (s == null || s.uid != call.user()) {
                throw Content.noRights();
            }
            c.sites.remove(s.id);
            return null;
        });

        // web link digest: fetched from the page itself, outside the content lock
        server.route("/web_gate/get_weblink_digest", call -> {
            synchronized (c) {
                call.user();
            }
            return digest(call.need("url").trim(), server.store);
        });
    }

    static boolean matches(String text, String keyword) {
        return keyword == null || keyword.trim().isEmpty()
                || (text != null && text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT)));
    }

    /** Segments the user sees whose text or link matches the keyword; quotable: not hidden, most liked first when no keyword. */
    static List<JSONObject> segs(Content c, Call call, long eid, boolean quotable, boolean summaries) throws ApiError {
        long me = call.user();
        String k = call.str("keyword");
        List<Content.Seg> found = new ArrayList<Content.Seg>();
        for (Content.Seg s : c.segments.values()) {
            String text = Content.join(s.texts) + (s.weblink == null ? "" : " " + s.weblink.optString("title"));
            if ((eid <= 0 || s.eid == eid) && (!quotable || s.stype != 3) && c.canSee(s, me) && matches(text, k)) {
                found.add(s);
            }
        }
        Content.newestFirst(found);
        if (quotable && (k == null || k.trim().isEmpty())) {
            Collections.sort(found, Comparator.comparingInt((Content.Seg s) -> -(s.likers.size() + s.trans)));
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Content.Seg s : found) {
            items.add(summaries ? c.ss(s, me) : c.s(s, me));
        }
        return items;
    }

    /**
     * WLD: fetches the page and takes its title, description and first image (Open Graph first).
     * A page this stand-in keeps (/files/...) is read from its store under any host name, since its
     * own address (an IP and port) is not one the app takes as a link.
     */
    static JSONObject digest(String url, Store store) throws ApiError {
        String target = url.matches("(?i)^https?://.*") ? url : "http://" + url;
        try {
            URL u = new URL(target);
            byte[] kept = u.getPath().startsWith("/files/") ? store.file(u.getPath().substring("/files/".length())) : null;
            HttpURLConnection con = null;
            for (int hops = 0; kept == null && hops < 5; hops++) {
                con = (HttpURLConnection) u.openConnection();
                con.setConnectTimeout(8000);
                con.setReadTimeout(8000);
                con.setInstanceFollowRedirects(false);
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) ApiServerStandIn");
                int code = con.getResponseCode();
                if (code < 300 || code >= 400 || con.getHeaderField("Location") == null) {
                    break;
                }
                u = new URL(u, con.getHeaderField("Location"));
            }
            if (kept == null && con.getResponseCode() >= 400) {
                throw new ApiError(WEBGATE_FAULT, "fetch failed: HTTP " + con.getResponseCode());
            }
            byte[] body = kept != null ? kept : read(con.getInputStream(), 1 << 20);
            String head = new String(body, StandardCharsets.ISO_8859_1);
            String type = kept != null ? "" : String.valueOf(con.getContentType());
            Matcher cs = Pattern.compile("(?i)charset=[\"']?([\\w-]+)").matcher(type.contains("charset") ? type : head);
            Charset charset = StandardCharsets.UTF_8;
            if (cs.find() && Charset.isSupported(cs.group(1))) {
                charset = Charset.forName(cs.group(1));
            }
            String html = new String(body, charset);
            Map<String, String> meta = new HashMap<String, String>();
            Matcher m = Pattern.compile("(?is)<meta\\s([^>]*)>").matcher(html);
            while (m.find()) {
                Map<String, String> a = attributes(m.group(1));
                String key = a.containsKey("property") ? a.get("property") : a.get("name");
                if (key != null && a.get("content") != null && !meta.containsKey(key.toLowerCase(Locale.ROOT))) {
                    meta.put(key.toLowerCase(Locale.ROOT), a.get("content"));
                }
            }
            String title = meta.get("og:title");
            Matcher t = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            if (title == null && t.find()) {
                title = t.group(1);
            }
            String desc = meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description");
            String image = meta.get("og:image");
            Matcher img = Pattern.compile("(?is)<img\\s([^>]*)>").matcher(html);
            while (image == null && img.find()) {
                image = attributes(img.group(1)).get("src");
            }
            String og = meta.get("og:type");
            return put(new JSONObject(), "url", url, "title", clean(title), "digest", clean(desc),
                    "thum_image_url", image == null || image.isEmpty() ? null : new URL(u, clean(image)).toString(),
                    "content_type", og != null && og.startsWith("music") ? 1 : 0);
        } catch (IOException e) {
            throw new ApiError(WEBGATE_FAULT, "fetch failed: " + e);
        }
    }

    static Map<String, String> attributes(String tag) {
        Map<String, String> a = new HashMap<String, String>();
        Matcher m = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        while (m.find()) {
            String v = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            a.put(m.group(1).toLowerCase(Locale.ROOT), v);
        }
        return a;
    }

    static String clean(String s) {
        if (s == null) {
            return null;
        }
        s = s.replaceAll("(?s)<[^>]*>", "").replaceAll("\\s+", " ").trim();
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
        }
        m.appendTail(b);
        return b.toString().replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    static byte[] read(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; out.size() < max && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
