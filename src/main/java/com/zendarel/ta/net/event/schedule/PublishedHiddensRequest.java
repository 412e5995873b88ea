/*
 * Posts a paged query for published hidden items and returns them as a list of PublishedHidden
 * objects. execute sends session, optional uid and finder_num, an offset and an optional length as
 * a POST through CachedRequestTask. It then passes the body to parsePublishedResponse. The parser
 * reads the return code and, when total_num is positive, converts the items array with
 * parsePublishedHiddens.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.PublishedHidden;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishedHiddensRequest  implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The endpoint is taken from the API name stored in the Request.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0L) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // finder_num must be above 0 to be sent; 0 omits it.
        if (request.getInt("finder_num") > 0) {
            params.put("finder_num", request.getIntAsString("finder_num"));
        }
        // offset is always sent: a negative value falls back to "0", so offset -1 sends "0" and
        // offset 20 sends "20".
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len is sent when 0 or more; only a negative len is left out.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parsePublishedResponse(context, requestTask.execute().body);
    }

    /**
     * The data object is read only when isSystemError() returns true, and items only when
     * total_num is above 0. A JSONException from parsePublishedHiddens, like any other exception,
     * is logged and turned into a DataException.
     */
    private Bundle parsePublishedResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;
        ArrayList<PublishedHidden> hiddens = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject content = response.getData();
                if (content != null) {
                    int totalNum = content.optInt("total_num", 0);
                    if (totalNum > 0) {
                        hiddens = parsePublishedHiddens(content.optJSONArray("items"));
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

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // published_hiddens is stored only when a list was built; a missing key means no items
        // were returned or parsed.
        if (hiddens != null) {
            bundle.putParcelableArrayList("published_hiddens", hiddens);
        }
        return bundle;
    }

    /**
     * Returns null for a null array, otherwise a list sized to the array length. Elements that are
     * not JSON objects are skipped and the rest are converted by PublishedHidden.parse in order.
     * Any JSONException propagates to the caller's catch.
     */
    private ArrayList<PublishedHidden> parsePublishedHiddens(final JSONArray array) throws JSONException {
        ArrayList<PublishedHidden> hiddens = null;

        if (array != null && array != JSONObject.NULL) {
            hiddens = new ArrayList<PublishedHidden>(array.length());
            for(int i = 0; i < array.length(); i++) {
                final JSONObject object = array.optJSONObject(i);
                if (object != null && object != JSONObject.NULL) {
                    PublishedHidden hidden = PublishedHidden.parse(object);
                    hiddens.add(hidden);
                }
            }
        }

        return hiddens;
    }
}
