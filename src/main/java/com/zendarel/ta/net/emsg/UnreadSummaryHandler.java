/*
 * Requests an unread-message summary with a POST of session and optional uid, then returns the
 * StateCode and, when available, an AllUnreadEMsgsSummary. execute builds the map and passes the
 * body to parseResponse. parseResponse wraps the body in ApiResponse, and when isSystemError() is
 * true it hands the whole data object to AllUnreadEMsgsSummary.parse. The StateCode is always
 * stored, and the summary is stored under all_unread_emsgs_summary only when parsed.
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
import com.zendarel.ta.net.model.item.emsg.AllUnreadEMsgsSummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs no parameters beyond session_id and uid, unlike the other handlers that also send eid.
 */
public class UnreadSummaryHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is added only when positive, so 0 or a negative value sends no uid key.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        String resp = task.execute().body;

        return parseResponse(context, resp);
    }

    private Bundle parseResponse(Context context, String resp) throws DataException{
        Bundle data = new Bundle();

        try {
            ApiResponse ar = new ApiResponse(resp);
            StateCode stateCode = new StateCode(ar.getRetCode());

            AllUnreadEMsgsSummary unreadEmsgsSummary = null;
            // The data object is read only when isSystemError() returns true. Otherwise the
            // summary stays null and no summary key is written.
            if (stateCode.isSystemError()) {
                JSONObject respData = ar.getData();
                if (respData != null) {
                    // The whole data object goes to AllUnreadEMsgsSummary.parse, not a nested
                    // field.
                    unreadEmsgsSummary = AllUnreadEMsgsSummary.parse(respData);
                }
            }

            data.putParcelable(ResponseKeys.retCode, stateCode);

            // A missing data object leaves the key out, so callers must check for it before
            // reading.
            if (unreadEmsgsSummary != null) {
                data.putParcelable("all_unread_emsgs_summary", unreadEmsgsSummary);
            }

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // A runtime error from AllUnreadEMsgsSummary.parse also lands here and becomes
            // DataException.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        return data;
    }
}
