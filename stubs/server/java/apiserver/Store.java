// Part of the stand-in for the app's API server (see ApiServer).
package apiserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/** The server's in-memory records shared by every area: sessions, ids, files, time. */
public final class Store {

    /**
     * uid -> the user's record: uid, uname, uavatar, umood, bg, gender, age, mobile, password and
     * whatever else an area keeps on a user (bindings, settings).
     */
    public final Map<Long, JSONObject> users = new ConcurrentHashMap<Long, JSONObject>();
    /** session id -> uid (0 while the account is being created). */
    public final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Per-area records, keyed by the area's own name. */
    private final Map<String, Object> areas = new HashMap<String, Object>();
    private final AtomicLong ids = new AtomicLong(1000);
    String fileUrlPrefix;

    public long nextId() {
        return ids.incrementAndGet();
    }

    public String newSession(long uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid);
        return sid;
    }

    public String keepFile(String fileName, byte[] data) {
        String name = nextId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        return fileUrlPrefix + name;
    }

    /** Keeps a plain square image of one colour (a default avatar or background) and returns its URL. */
    public String keepImage(String fileName, int rgb) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, 120, 120, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return keepFile(fileName, out.toByteArray());
    }

    /** Serves data at a URL keepFile returned, in place of the file kept there; returns that URL. */
    public String replaceFile(String url, byte[] data) {
        files.put(url.substring(fileUrlPrefix.length()), data);
        return url;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** The records of one area, created on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type) {
        Object a = areas.get(type.getName());
        if (a == null) {
            try {
                a = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            areas.put(type.getName(), a);
        }
        return (T) a;
    }

    /**
     * Puts the user's simple profile (uid, uname, uavatar, umood) flat into the given object, the
     * way the app's models read a creator, author or sender.
     */
    public JSONObject putUser(JSONObject into, long uid) {
        JSONObject u = users.get(uid);
        try {
            into.put("uid", uid);
            if (u != null) {
                into.put("uname", u.optString("uname"));
                into.put("uavatar", u.optString("uavatar"));
                into.put("umood", u.optString("umood"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return into;
    }

    /** Times go out as "yyyy-MM-dd HH:mm:ss", the format the app parses. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
