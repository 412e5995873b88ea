// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One call to the server: its path, its fields (query, form body, multipart text) and files. */
public final class Call {

    /** A file part of a multipart call. */
    public static final class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    public final ApiServer server;
    public final Store store;
    public final String path;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, Upload> files = new HashMap<String, Upload>();
    /** A session id to return at the envelope's top level (new sessions). */
    String newSessionId;
    /** Answer the handler's result as it is, without the envelope (the GET .json files). */
    boolean raw;

    Call(ApiServer server, String path) {
        this.server = server;
        this.store = server.store;
        this.path = path;
    }

    public String str(String key) {
        return params.get(key);
    }

    public String need(String key) throws ApiError {
        String v = params.get(key);
        if (v == null || v.isEmpty()) {
            throw new ApiError(ApiError.BAD_PARAMS, "missing " + key);
        }
        return v;
    }

    public long num(String key, long fallback) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double dbl(String key, double fallback) {
        String v = params.get(key);
        try {
            return v == null ? fallback : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A flag sent as 1/0 or true/false. */
    public boolean flag(String key) {
        String v = params.get(key);
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    /** A list of ids sent as "1, 2, 3". */
    public List<Long> ids(String key) {
        List<Long> out = new ArrayList<Long>();
        String v = params.get(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(Long.parseLong(s.trim()));
                }
            }
        }
        return out;
    }

    /** The uid of the caller's session; a missing or unknown session is refused. */
    public long user() throws ApiError {
        Long uid = store.sessions.get(params.get("session_id"));
        if (uid == null || uid <= 0) {
            throw new ApiError(ApiError.SESSION_NOT_EXIST, "session not exist");
        }
        return uid;
    }

    /** Starts a new session (for uid, or 0 before the account exists) and returns it to the app. */
    public String newSession(long uid) {
        newSessionId = store.newSession(uid);
        return newSessionId;
    }

    /** Answer without the envelope. */
    public void raw() {
        raw = true;
    }

    /** Keeps an uploaded file and returns the URL it is served at, or null when none was sent. */
    public String keepFile(String key) {
        Upload up = files.get(key);
        return up == null ? null : store.keepFile(up.fileName, up.data);
    }

    /** Serves an upload at url (a URL the store keeps) in place of the file there; url, or null if none was sent. */
    public String keepFileAt(String key, String url) {
        Upload up = files.get(key);
        return up == null ? null : store.replaceFile(url, up.data);
    }
}
