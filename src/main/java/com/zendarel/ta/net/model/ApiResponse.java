/*
 * Parses a server response body into a JSONObject at construction and keeps its ret_code, msg,
 * data and session_id for later reads. Invalid JSON is printed and rethrown, so no instance exists
 * without parsed JSON.
 */
package com.zendarel.ta.net.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {

    private JSONObject json;
    private JSONObject data;
    private int retCode;
    private String message;
    private String sessionId;

    public ApiResponse(String response) throws JSONException {
        try {
            json = new JSONObject(response);
            retCode = json.optInt("ret_code", -1); // 缺少ret_code时取-1
            // isNull is true for a missing key and for a JSON null, so both give a null message.
            message = json.isNull("msg") ? null : json.optString("msg", null);
            data = json.optJSONObject("data");
            sessionId = json.optString("session_id", null);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * 服务器返回的响应状态码
     */
    public int getRetCode() {
        return retCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 判断系统内部出错
     *
     * @return true: 内部出错
     */
    public boolean isServerError() {
        if (json == null) {
            return false;
        }

        // A missing ret_code is stored as -1, and -1 / 10000000 = 0, so this returns false.
        int retCode = getRetCode();
        return StateCode.isSystemError(retCode);
    }

}
