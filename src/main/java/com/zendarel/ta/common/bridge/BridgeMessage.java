/*
 * Holds one message exchanged with the page bridge and converts it to and from JSON. A request
 * carries handlerName, data and optionally a callbackId. A reply carries responseData and a
 * responseId equal to the callbackId of the request it answers. toJson writes one such object, and
 * parseList reads an array of them sent back by the page.
 */
package com.zendarel.ta.common.bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message for Js Bridge
 */
public class BridgeMessage {

    private String responseId;
    private String responseData;
    private String callbackId;
    private String data;
    private String handlerName;

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String json = null;
        try {
            // org.json drops a key whose value is null, so unset fields are left out of the object
            // rather than written as null.
            jsonObject.put("callbackId", getCallbackId());
            jsonObject.put("data", getData());
            jsonObject.put("handlerName", getHandlerName());
            jsonObject.put("responseData", getResponseData());
            jsonObject.put("responseId", getResponseId());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null is returned only when building the JSON threw.
        return json;
    }

    /**
     * parse the message list json text
     * @param json message list json
     * @return message list
     */
    public static List<BridgeMessage> parseList(String json) {
        List<BridgeMessage> messages = new ArrayList<BridgeMessage>();
        // A parse error ends the loop. Messages read before the bad element are returned and the
        // rest are lost, and input that is not an array gives an empty list.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                BridgeMessage message = new BridgeMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Absent keys become null, which FetchQueueCallback tests with TextUtils.isEmpty.
                message.setHandlerName(jsonObject.has("handlerName") ? jsonObject.getString("handlerName") : null);
                message.setCallbackId(jsonObject.has("callbackId") ? jsonObject.getString("callbackId") : null);
                message.setResponseData(jsonObject.has("responseData") ? jsonObject.getString("responseData") : null);
                message.setResponseId(jsonObject.has("responseId") ? jsonObject.getString("responseId") : null);
                message.setData(jsonObject.has("data") ? jsonObject.getString("data") : null);
                messages.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }
}
