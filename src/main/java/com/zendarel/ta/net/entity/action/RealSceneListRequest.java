/*
 * Fetches a page of real-time scenes for the scene identified by eid and sid, and returns them
 * with the server's state code. execute posts the session, the ids and the paging parameters
 * through CachedRequestTask. parseResponse wraps the return code in a StateCode. When the code's
 * isSystemError() is true and data.total_num is positive, it also converts data.items into
 * RealScene objects via parseScenes. The list is placed under REAL_SCENES_KEY only when one was
 * built.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.RealScene;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************
 * 获取实时情景列表。
 ***********************************************/
public class RealSceneListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    /**
     * Bundle key under which parseResponse stores the ArrayList of RealScene; callers read the
     * list back with this key.
     */
    public static String REAL_SCENES_KEY = "real_scenes";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // The uid parameter is sent only when request.getLong("uid") is positive. Otherwise it is left out
        // entirely.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        params.put("sid", request.getLongAsString("sid"));

	// A negative offset is replaced by "0" rather than omitted, so offset is sent on every
	// request; for example, offset -1 sends 0.
	if (request.getInt("offset") >= 0) {
	    params.put("offset", request.getIntAsString("offset"));
	} else {
	    params.put("offset", "0");
	}
        // Unlike offset, len is omitted when negative, so no page size is sent at all in that
        // case.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = task.execute();
        return parseResponse(context, apiResult.body);
    }

    private Bundle parseResponse(Context context, String bodyString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode code = null;
        ArrayList<RealScene> scenes = null;
        try {
            ApiResponse response = new ApiResponse(bodyString);
            code = new StateCode(response.getRetCode());
            // The data section is read only when isSystemError() returns true; otherwise the
            // bundle carries just the StateCode.
            if (code.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    int totalNum = data.optInt("total_num", 0);
                    // A missing total_num reads as 0, so the items array is parsed only when the
                    // server reports at least one scene; with total_num 0, no list key is put in
                    // the bundle.
                    if (totalNum > 0) {
                        JSONArray ja = data.optJSONArray("items");
                        scenes = parseScenes(ja);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        bundle.putParcelable(ResponseKeys.retCode, code);
        if (scenes != null) {
            bundle.putParcelableArrayList(REAL_SCENES_KEY, scenes);
        }

        return bundle;
    }

    /**
     * 解析情景列表。
     */
    private ArrayList<RealScene> parseScenes(JSONArray arr) {
        // Returns null when the array is absent, so parseResponse then skips the bundle key.
        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // array: three entries with one null give two scenes.
        ArrayList<RealScene> scenes = null;
        if (arr != null && arr != JSONObject.NULL) {
            scenes = new ArrayList<RealScene>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null && item != JSONObject.NULL) {
                    RealScene scene = RealScene.parse(item);
                    scenes.add(scene);
                }
            }
        }
        return scenes;
    }
}
