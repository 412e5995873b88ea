/*
 * Builds a POST from a Request, sends it through a CachedRequestTask to the URL that UrlConfig
 * maps from the request's API name, and turns the JSON reply into a Bundle. execute fills the
 * parameter map and hands the body to parseResponse. parseResponse wraps the body in ApiResponse
 * and StateCode, and calls parseEntityMsgActives for the items array. A returned Bundle always
 * holds the StateCode under ResponseKeys.retCode and a latest_time long, and holds the list under
 * p2p_emsg_actives only when one was built. Any exception while parsing is logged and rethrown as
 * DataException.
 */
package com.zendarel.ta.net.emsg;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches active message entries with a POST. Session, optional uid, optional latest_time, offset
 * and optional len go in the parameter map.
 */
public class ActiveEntityMsgListHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid and latest_time are each sent only when positive, so 0 or a negative value leaves
        // that key out of the map.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        if (request.getLong("latest_time") > 0) {
            params.put("latest_time", request.getLongAsString("latest_time"));
        }
        // offset is always sent, with negatives clamped to "0": -5 becomes "0" and 20 stays "20".
        params.put("offset", request.getInt("offset") < 0 ? "0" : request.getIntAsString("offset"));
        // len is sent for 0 and above, so a len of 0 is passed on, while -1 leaves the key out.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        // Only the body string of the task result is used; headers and status are not looked at
        // here.
        String resp = task.execute().body;

        return parseResponse(context, resp);
    }

    private Bundle parseResponse(Context context, String resp) throws DataException {
        Bundle data = new Bundle();

        try {
            ApiResponse ar = new ApiResponse(resp);

            StateCode stateCode = new StateCode(ar.getRetCode());

            ArrayList<EntityMsgActive> entityMsgActives = null;

            // Stays 0 unless the data object below is read, so callers get 0 for latest_time
            // whenever no data was parsed.
            long latestTime = 0;

            // The data object is read only when isSystemError() returns true. Otherwise the Bundle
            // carries just the code and latest_time 0.
            if (stateCode.isSystemError()) {
                JSONObject respData = ar.getData();
                if (respData != null) {
                    latestTime = respData.optLong("latest_time", 0);

                    int totalNum = respData.optInt("total_num", 0);
                    // A missing total_num counts as 0, and 0 or below skips items entirely, so the
                    // list stays null and no list key is written.
                    if (totalNum > 0) {
                        entityMsgActives = parseEntityMsgActives(respData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, stateCode);
            data.putLong("latest_time", latestTime);

            if (entityMsgActives != null) {
                data.putParcelableArrayList("p2p_emsg_actives", entityMsgActives);
            }

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        return data;
    }

    /**
     * Returns null when the array is absent. Otherwise it returns one entry per element that is a
     * JSON object, skipping the rest, so [{..}, 3, {..}] yields a list of 2.
     */
    private ArrayList<EntityMsgActive> parseEntityMsgActives(JSONArray eenityMsgActivesArray) {
        ArrayList<EntityMsgActive> eenityMsgActives = null;
        if (eenityMsgActivesArray != null && eenityMsgActivesArray != JSONObject.NULL) {
            eenityMsgActives = new ArrayList<EntityMsgActive>(eenityMsgActivesArray.length());
            for (int i = 0; i < eenityMsgActivesArray.length(); i++) {
                JSONObject j = eenityMsgActivesArray.optJSONObject(i);
                if (j != null && j != JSONObject.NULL) {
                    eenityMsgActives.add(EntityMsgActive.parse(j));
                }
            }
        }
        return eenityMsgActives;
    }
}
