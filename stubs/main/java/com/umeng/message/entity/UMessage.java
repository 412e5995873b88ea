// Stand-in for Umeng push's UMessage: a push message parsed from its JSON payload. The display
// fields are read from the "body" object when there is one (Umeng's message layout), else from the top level.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    /** "notification" or "custom". */
    public String display_type;
    public String msg_id;
    public String ticker;
    public String title;
    public String text;
    public int builder_id;
    public String custom;

    private final JSONObject raw;

    public UMessage(JSONObject raw) throws JSONException {
        this.raw = raw;
        msg_id = raw.optString("msg_id");
        display_type = raw.optString("display_type", "notification");
        JSONObject body = raw.has("body") ? raw.getJSONObject("body") : raw;
        ticker = body.optString("ticker");
        title = body.optString("title");
        text = body.optString("text");
        builder_id = body.optInt("builder_id", 0);
        custom = body.optString("custom");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
