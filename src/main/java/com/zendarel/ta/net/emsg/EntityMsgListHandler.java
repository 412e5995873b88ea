/*
 * Fetches one page of an entity's messages through a CachedRequestTask POST and returns the
 * StateCode plus an optional list of EntityMsg. execute builds the parameters and passes the body
 * to parseResponse. parseResponse reads the data object only when isSystemError() is true and
 * total_num is positive, and parseEntityMsgs converts each JSON object in items. The list is
 * stored under emsgs only when it was built, so callers must allow for its absence.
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
import com.zendarel.ta.net.model.item.emsg.EntityMsg;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of messages for an entity with a POST. Session, optional uid, eid, offset and
 * optional len go in the parameter map.
 */
public class EntityMsgListHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid goes in only when positive, while eid below is always sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        // Negative offsets are sent as "0", e.g. -1 becomes "0", so the server always receives an
        // offset.
        params.put("offset", request.getInt("offset") < 0 ? "0" : request.getIntAsString("offset"));
        // Zero counts as a valid len and is sent; only negative values drop the key.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        String resp = task.execute().body;

        return parseResponse(context, resp);
    }

    private Bundle parseResponse(Context context, String resp) throws DataException {
        Bundle data = new Bundle();

        try {
            ApiResponse ar = new ApiResponse(resp);

            StateCode stateCode = new StateCode(ar.getRetCode());

            ArrayList<EntityMsg> emsgs = null;
            // The data object is read only when isSystemError() returns true.
            if (stateCode.isSystemError()) {
                JSONObject respData = ar.getData();

                if (respData != null) {
                    // total_num gates the items array, so a reply with items but total_num 0 or
                    // missing yields no list at all.
                    int totalNum = respData.optInt("total_num", 0);
                    if (totalNum > 0) {
                        // If total_num is positive but items is missing or not an array,
                        // parseEntityMsgs returns null and no emsgs key is written.
                        emsgs = parseEntityMsgs(respData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, stateCode);

            if (emsgs != null) {
                data.putParcelableArrayList("emsgs", emsgs);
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
     * Any JSONException raised while converting items reaches the catch in parseResponse and
     * becomes DataException. Elements that are not JSON objects are skipped, so the list may be
     * shorter than the array.
     */
    private ArrayList<EntityMsg> parseEntityMsgs(JSONArray entityMsgsArray) throws JSONException {
        ArrayList<EntityMsg> entityMsgs = null;
        if (entityMsgsArray != null && entityMsgsArray != JSONObject.NULL) {
            entityMsgs = new ArrayList<EntityMsg>(entityMsgsArray.length());
            for (int i = 0; i < entityMsgsArray.length(); i++) {
                JSONObject j = entityMsgsArray.optJSONObject(i);
                if (j != null && j != JSONObject.NULL) {
                    entityMsgs.add(EntityMsg.parse(j));
                }
            }
        }
        return entityMsgs;
    }
}
