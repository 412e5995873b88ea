/*
 * Fetches a page of entity ids for the session user and returns them as a long array with the
 * server's state code. execute maps request fields to form parameters, clamping or dropping some,
 * posts them through a CachedRequestTask to the endpoint UrlConfig gives, and passes the body on.
 * parseUpdateEntityBundle reads the code and, when allowed, uses parseLongArray to convert the
 * items array.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.service.RequestService;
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

public class UpdateEntityIdsRequest implements RequestService.Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException
    {
        // service url
        String serviceUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0L) parameters.put("uid", request.getLongAsString("uid"));
        // etype is sent only when positive. An etype of 0 leaves it out.
        if (request.getInt("etype") > 0) parameters.put("etype", request.getIntAsString("etype"));
        // The boolean is sent as "1" or "0" rather than through an AsString getter, so false still
        // produces a parameter.
        parameters.put("is_planter", request.getBoolean("is_planter") ? "1" : "0");
        // offset is always present. A negative value such as -3 becomes "0", while 20 is sent as
        // given.
        parameters.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len is sent whenever it is 0 or more, so 0 is sent and -1 leaves the key out.
        if (request.getInt("len") >= 0) parameters.put("len", request.getIntAsString("len"));

        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parseUpdateEntityBundle(context, task.execute().body);
    }

    /**
     * Whenever this returns, the Bundle holds a non-null StateCode. Any exception while parsing is
     * logged and turned into a DataException.
     */
    private Bundle parseUpdateEntityBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;
        long[] updateEntityDataSet = null;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
            if (retCode.isSystemError())
            {
                JSONObject data = apiResponse.getData();
                if (data != null)
                {
                    // The array is parsed only when isSystemError() returns true, data is present
                    // and total_num is above 0.
                    if (data.optInt("total_num", 0) > 0) updateEntityDataSet = parseLongArray(data.optJSONArray("items"));
                }
            }
        }
        catch (JSONException jsonException)
        {
            Logger.warn(jsonException);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception exception)
        {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // With no parsed array, the update_entities key is absent rather than empty.
        if (updateEntityDataSet != null) bundle.putLongArray("update_entities", updateEntityDataSet);

        return bundle;
    }

    /**
     * Returns null when the array is null. Otherwise it returns an array of the same length, where
     * any element optLong cannot read becomes -1, so [3, "x", 7] gives {3, -1, 7}.
     */
    private long[] parseLongArray(JSONArray jsonLongArray)
    {
        long[] longArray = null;
        if (jsonLongArray != null && jsonLongArray != JSONObject.NULL)
        {
            longArray = new long[jsonLongArray.length()];
            for (int index = 0; index < jsonLongArray.length(); ++index)
            {
                longArray[index] = jsonLongArray.optLong(index, -1l);
            }
        }

        return longArray;
    }
}
