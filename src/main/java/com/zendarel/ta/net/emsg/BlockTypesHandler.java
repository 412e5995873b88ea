/*
 * Asks for the block types of one eid with a POST and returns them with the reply's StateCode.
 * execute builds the map and hands the body to parseResponse. parseResponse reads the block_types
 * array from the data object only when isSystemError() is true, and parseBlockTypes turns that
 * array into an int[]. The StateCode is always stored. The array is stored under emsg_block_types
 * only when the JSON array existed.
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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a POST with session, optional uid and eid in the parameter map. Returns the return code and
 * the block types as an int array.
 */
public class BlockTypesHandler implements RequestService.Operation {
    /**
     * This is the key read inside the data object, while the result is written under a different
     * key, emsg_block_types.
     */
    private static final String rkBlockTypes = "block_types";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid is always sent, unlike uid.
        params.put("eid", request.getLongAsString("eid"));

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

            int[] blockTypes = null;
            // Only when isSystemError() returns true is the data object read, otherwise blockTypes
            // stays null.
            if (stateCode.isSystemError()) {
                JSONObject respData = ar.getData();
                if (respData != null) {
                    // optJSONArray yields null when block_types is missing or not an array, and
                    // parseBlockTypes then returns null.
                    JSONArray blockTypesArray = respData.optJSONArray(rkBlockTypes);
                    blockTypes = parseBlockTypes(blockTypesArray);
                }
            }

            data.putParcelable(ResponseKeys.retCode, stateCode);

            // A present but empty JSON array still gives a zero-length int[], which is stored.
            // Only a missing array leaves the key out.
            if (blockTypes != null) {
                data.putIntArray("emsg_block_types", blockTypes);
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
     * Keeps array length and order, using optInt so numeric strings and decimals are converted:
     * [1, "2", 2.7, "x"] becomes {1, 2, 2, -1}.
     */
    private int[] parseBlockTypes(JSONArray blockTypesArray) {
        if (blockTypesArray == null || blockTypesArray == JSONObject.NULL) {
            return null;
        }
        // Entries that are not numbers become -1
        int blockTypes[] = new int[blockTypesArray.length()];
        for (int i = 0; i < blockTypesArray.length(); i++) {
            blockTypes[i] = blockTypesArray.optInt(i, -1);
        }
        return blockTypes;
    }
}
