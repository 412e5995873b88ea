/*
 * Sets the owners of an entity. execute posts eid and a comma-separated owner_uids list with the
 * session and an optional uid. parseResponse then reduces the reply to a StateCode. The returned
 * Bundle holds only that StateCode under ResponseKeys.retCode, and a body that cannot be read
 * becomes a DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class EntityOwnersTask implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        
        HashMap<String, String> urlParams = new HashMap<String, String>();

        urlParams.put("session_id", request.getString("session_id"));
        
        // uid is included only when it is positive.
        if (request.getLong("uid") > 0) {
            urlParams.put("uid", request.getLongAsString("uid"));
        }
        
        urlParams.put("eid", request.getLongAsString("eid"));
        // ids are sent comma-separated, without the brackets of Arrays.toString
        long[] ownerUids = request.getLongArray("owner_uids");
        // Unlike the optional lists in CreateEntityTask, owner_uids is always sent here. For {3,
        // 7} the result is "3, 7" with a space after each comma, and an empty array trims "[]" to
        // an empty string.
        String ownerUidList = Arrays.toString(ownerUids);
        ownerUidList = ownerUidList.substring(1, ownerUidList.length() - 1);
        urlParams.put("owner_uids", ownerUidList);
        
        CachedRequestTask requestTask = new CachedRequestTask(context, url,
                request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(urlParams);
        HttpConstants.ApiResult result = requestTask.execute();
        
        return parseResponse(context, result.body);
    }

    private Bundle parseResponse(Context context, String response)
            throws DataException {
        Bundle bundle = new Bundle();

        StateCode stateCode;

        // JSON and non-JSON failures alike are logged and turned into one DataException carrying
        // the localized data-error message.
        try {
            ApiResponse apiResponse = new ApiResponse(response);

            stateCode = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, stateCode);

        return bundle;
    }
}
