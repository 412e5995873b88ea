package com.zendarel.ta.biz.emsg;

import com.zendarel.ta.AppTest;
import com.zendarel.ta.FreshProcessApp;

import apiserver.ApiServer;
import apiserver.Content;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the entity message tests: other users act through the server stand-in's API (an invitation,
 * an application, a like...), and the stand-in sends the messages those actions cause.
 */
@Config(application = FreshProcessApp.class)
public abstract class MessagesTest extends AppTest {

    protected Content content;

    @Before
    public void records() {
        content = Content.of(server.store);
    }

    /** This user does something through the API: a form POST to path with these fields; returns data. */
    protected JSONObject act(JSONObject user, String path, Object... fields) throws Exception {
        StringBuilder form = new StringBuilder("session_id=").append(server.store.newSession(user.getLong("uid")))
                .append("&uid=").append(user.getLong("uid"));
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(server.host + path).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = con.getOutputStream();
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        if (answer.getInt("ret_code") != ApiServer.OK) {
            throw new AssertionError(path + " refused: " + answer);
        }
        return answer.optJSONObject("data");
    }

    /** An entity created by this user, in the user's tree. */
    protected Content.Ent entity(JSONObject user, String name, int etype, int subType) throws Exception {
        synchronized (content) {
            Content.Ent e = content.newEntity(user.getLong("uid"), etype, subType, name, null);
            content.pick(user.getLong("uid"), e.eid, 1, true);
            return e;
        }
    }

    /** The types of the messages this user has received about this entity, oldest first. */
    protected List<Integer> messageTypes(JSONObject user, Content.Ent e) throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        synchronized (content) {
            for (Content.Msg m : content.messages) {
                if (m.to == user.getLong("uid") && m.eid == e.eid) {
                    types.add(m.type);
                }
            }
        }
        return types;
    }
}
