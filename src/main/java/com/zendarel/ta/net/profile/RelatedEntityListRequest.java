/*
 * Fetches the list of entity profiles related to a user and returns it with the server's state
 * code. execute builds optional filter parameters, posts them through a CachedRequestTask to the
 * endpoint UrlConfig gives for the request's API name, and passes the body on.
 * parseRelatedEntityBundle reads the code and, when allowed, hands the items array to
 * parseRelatedEntityList. That method turns each object element into a UserRelatedEntityProfile.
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
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedEntityListRequest implements RequestService.Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException
    {
        // service url
        String serviceUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("session_id", request.getString("session_id"));
        // cuid, uid and latest_time are each sent only when positive. With cuid 0, uid 7 and
        // latest_time 0, only session_id and uid reach the server.
        if (request.getLong("cuid") > 0L) parameters.put("cuid", request.getLongAsString("cuid"));
        if (request.getLong("uid") > 0L) parameters.put("uid", request.getLongAsString("uid"));
        if (request.getLong("latest_time") > 0) parameters.put("latest_time", request.getLongAsString("latest_time"));

        // Method and parameters are set before the task runs. Connection failures are not caught
        // and propagate to the caller.
        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parseRelatedEntityBundle(context, task.execute().body);
    }

    /**
     * Whenever this returns, the Bundle carries a non-null StateCode, and any exception during
     * parsing is logged and rethrown as a DataException. The profile list is attached only when
     * one was built.
     */
    private Bundle parseRelatedEntityBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;
        ArrayList<UserRelatedEntityProfile> relatedEntityList = null;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
            // The data object is read only when isSystemError() returns true. Otherwise no list is
            // produced.
            if (retCode.isSystemError())
            {
                JSONObject data = apiResponse.getData();
                if (data != null)
                {
                    // The items array is parsed only when total_num is greater than 0. With
                    // total_num 0 or missing, the list stays null even if items has entries.
                    if (data.optInt("total_num", 0) > 0) relatedEntityList = parseRelatedEntityList(data.optJSONArray("items"));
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
        // The key is left out, rather than set to an empty list, when total_num was not positive
        // or items was absent. Readers must handle a missing key.
        if (relatedEntityList != null) bundle.putParcelableArrayList("related_entity_profiles", relatedEntityList);

        return bundle;
    }

    /**
     * Returns null when the array is null. Otherwise it returns a list holding one parsed profile
     * per element that optJSONObject can read as an object.
     */
    private ArrayList<UserRelatedEntityProfile> parseRelatedEntityList(JSONArray list)
    {
        ArrayList<UserRelatedEntityProfile> relatedEntityList = null;

        if (list != null && list != JSONObject.NULL)
        {
            // Capacity is sized to the full array, though the list can end up shorter.
            relatedEntityList = new ArrayList<UserRelatedEntityProfile>(list.length());

            for (int index = 0; index < list.length(); ++index)
            {
                JSONObject jsonRelatedEntityProfileObject = list.optJSONObject(index);
                // Elements that are not JSON objects are skipped. For items [obj, null, obj], the
                // list holds two profiles.
                if (jsonRelatedEntityProfileObject != null && jsonRelatedEntityProfileObject != JSONObject.NULL)
                {
                    UserRelatedEntityProfile relatedEntityProfile = UserRelatedEntityProfile.parse(jsonRelatedEntityProfileObject);
                    relatedEntityList.add(relatedEntityProfile);
                }
            }
        }

        return relatedEntityList;
    }
}
