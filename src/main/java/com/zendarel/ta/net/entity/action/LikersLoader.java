/*
 * Loads a page of UserSimpleProfile entries for the item identified by eid and sid, together with
 * a liked flag and a like count. execute builds POST parameters, including a clamped offset and an
 * optional len, and sends them through CachedRequestTask. parseResponse reads the StateCode,
 * is_liked, like_num and the "items" array. The flag and count are always put in the Bundle, while
 * the list is added only when present. Parsing failures are logged and rethrown as DataException.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞列表
 *
 */
public class LikersLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    /**
     * JSON field names read from the reply's data object.
     */
    public static String isLikedKey = "is_liked";
    public static String likeNumKey = "like_num";

    /**
     * Bundle keys for the returned values. They hold the same strings as the JSON names, but the
     * two pairs are used on different sides and can be changed separately.
     */
    public static String isLikedExtraKey = "is_liked";
    public static String likeNumExtraKey = "like_num";

    /**
     * Bundle key for the parsed user list.
     */
    public static String likersKey = "likers";

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));

        params.put("sid", request.getLongAsString("sid"));

        // A negative offset is replaced with "0". For example, -5 sends "0" and 10 sends "10".
        params.put("offset",
                request.getInt("offset") >= 0 ? request
                        .getIntAsString("offset") : "0");

        // len is left out when negative; 0 is still sent.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        boolean isLiked = false;
        int likeNum = 0;
        ArrayList<UserSimpleProfile> items = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // Flag, count and list are read only when isSystemError() returns true; otherwise they
            // keep their defaults.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    // A missing field falls back to false and 0, the same values used when data is
                    // absent.
                    isLiked = responseData.optBoolean(isLikedKey, false);
                    likeNum = responseData.optInt(likeNumKey, 0);

                    int count = responseData.optInt("total_num", 0);
                    // The like count and total_num are read separately; only total_num decides
                    // whether "items" is parsed.
                    if (count > 0) {
                        items = parseLikers(responseData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Any other exception, including runtime errors from UserSimpleProfile.parse, is
            // logged and mapped to the same DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        // These are put even when nothing was parsed, so callers always find a value. In that case
        // the flag reads false and the count reads 0.
        data.putBoolean(isLikedExtraKey, isLiked);
        data.putInt(likeNumExtraKey, likeNum);

        // The list key is absent when no array was parsed, so callers must check for it.
        if (items != null) {
            data.putParcelableArrayList(likersKey, items);
        }

        return data;
    }

    private ArrayList<UserSimpleProfile> parseLikers(JSONArray jsonArray) {
        ArrayList<UserSimpleProfile> data = null;

        // A missing or non-array "items" yields null rather than an empty list.
        if (jsonArray != null && jsonArray != JSONObject.NULL) {
            data = new ArrayList<UserSimpleProfile>(jsonArray.length());

            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Non-object entries are skipped, so the list may be shorter than the array.
                if (jsonItem != null && jsonItem != JSONObject.NULL) {
                    UserSimpleProfile item = UserSimpleProfile.parse(jsonItem);
                    data.add(item);
                }
            }
        }

        return data;
    }
}
