// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import static apiserver.UserArea.obj;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The GET .json files, answered raw: version info (system properties apiserver.version.code,
 * .brief, .desc, .url; by default the app's own version 1 / "1.0", so no update shows) and the
 * image configs (tree and background sizes, default entity avatars kept as files here).
 */
final class ConfigArea {

    private ConfigArea() {
    }

    static void register(ApiServer server) {
        final String apk = server.store.keepFile("ta.apk", "stand-in download of the app".getBytes());
        server.route("/version/update.json", c -> {
            c.raw();
            try {
                return obj("android", obj("code", Integer.parseInt(System.getProperty("apiserver.version.code", "1")),
                        "code_brief", System.getProperty("apiserver.version.brief", "1.0"),
                        "description", System.getProperty("apiserver.version.desc", ""),
                        "download_url", System.getProperty("apiserver.version.url", apk)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            // the sizes TreeMatchProvider and TreeBackgroundProvider match against, in dp
            final String tree = adaptions("305x325", "305x365");
            final String ubg = adaptions("320x480", "360x640", "411x731");
            // the guide entities' types (GuideEntityProvider): self, family, friends
            final String eavatars = obj("eavatars", new JSONArray()
                    .put(obj("etype", 9, "sub_etype", 12, "urls", new JSONArray().put(image(server, 0x7cb342))))
                    .put(obj("etype", 10, "sub_etype", 1, "urls", new JSONArray().put(image(server, 0xfb8c00))))
                    .put(obj("etype", 10, "sub_etype", 11, "urls", new JSONArray().put(image(server, 0x1e88e5)))))
                    .toString();
            server.route("/image/tree/device_adaptions.json", c -> raw(c, tree));
            server.route("/image/ubg/device_adaptions.json", c -> raw(c, ubg));
            server.route("/image/eavatar/eavatars.json", c -> raw(c, eavatars));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object raw(Call c, String json) {
        c.raw();
        return json;
    }

    private static String adaptions(String... sizes) throws JSONException {
        return obj("screen_sizes", new JSONArray(java.util.Arrays.asList(sizes)),
                "resolution_times", new JSONArray().put("1x").put("2x").put("3x")).toString();
    }

    /** A plain square avatar image of one colour, kept and served like an upload. */
    private static String image(ApiServer server, int rgb) {
        return server.store.keepImage("eavatar_" + Integer.toHexString(rgb) + ".png", rgb);
    }
}
