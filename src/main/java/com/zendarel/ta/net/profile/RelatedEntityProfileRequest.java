/*
 * Loads one related-entity profile for the entity named by eid and returns it with the server's
 * state code. execute resolves the endpoint via UrlConfig from the request's API name and posts
 * the parameters, including is_visible and ebranch, through a CachedRequestTask.
 * parseRelatedEntityProfileBundle then turns the body into a StateCode and, in one branch, a
 * UserRelatedEntityProfile.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedEntityProfileRequest implements RequestService.Operation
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
        // eid is always sent, whatever value getLongAsString gives.
        parameters.put("eid", request.getLongAsString("eid"));
        // is_visible and ebranch are always sent; only uid is conditional, on getLong("uid") being
        // positive.
        parameters.put("is_visible", request.getBooleanAsString("is_visible"));
        parameters.put("ebranch", request.getIntAsString("ebranch"));

        // The task receives the full request along with the URL. Connection failures thrown by
        // execute() are not caught here.
        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parseRelatedEntityProfileBundle(context, task.execute().body);
    }

    /**
     * Returns a Bundle that always holds a non-null StateCode under ResponseKeys.retCode. Any
     * parsing exception, JSON or other, is logged and replaced by a DataException with the
     * localized data-error message.
     */
    private Bundle parseRelatedEntityProfileBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;
        UserRelatedEntityProfile relatedEntityProfile = null;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
            // UserRelatedEntityProfile.parse is called on the data object only when
            // isSystemError() returns true and getData() is non-null.
            if (retCode.isSystemError())
            {
                JSONObject data = apiResponse.getData();
                if (data != null)
                {
                    // An exception thrown inside parse is caught below and becomes a
                    // DataException. No partial profile is returned.
                    relatedEntityProfile = UserRelatedEntityProfile.parse(data);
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
        // When no profile was parsed, the related_entity_profile key is absent rather than null,
        // so readers must check for it.
        if (relatedEntityProfile != null) bundle.putParcelable("related_entity_profile", relatedEntityProfile);

        return bundle;
    }
}
