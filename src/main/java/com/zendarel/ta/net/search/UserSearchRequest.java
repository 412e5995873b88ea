/*
 * Searches users by keyword with paging and returns matching simple profiles plus the server's
 * state code. execute turns request fields into form parameters, clamping or omitting some, posts
 * them through a CachedRequestTask to the endpoint UrlConfig gives for the API name, and hands the
 * body on. parseUsersBundle reads the code and, when allowed, calls parseUserList to build
 * UserSimpleProfile objects.
 */
package com.zendarel.ta.net.search;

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
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchRequest implements RequestService.Operation
{
    /**
     * This is the Bundle key under which parseUsersBundle stores the profile list, so readers of
     * the result should look the list up by this field.
     */
    public static String usersKey = "users";

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException
    {
        // service url
        String serviceUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("session_id", request.getString("session_id"));
        // uid goes out only when getLong("uid") is positive; otherwise the server receives no uid at
        // all.
        if (request.getLong("uid") > 0L) parameters.put("uid", request.getLongAsString("uid"));
        // keyword is put whatever getString returns, with no check.
        parameters.put("keyword", request.getString("keyword"));
        // offset is always sent, falling back to "0" whenever getInt("offset") is negative.
        parameters.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len is sent for any value 0 or above. With len -1, the key is left out.
        if (request.getInt("len") >= 0) parameters.put("len", request.getIntAsString("len"));

        // The task gets the whole request and the URL. Any ConnectionException from execute() is
        // not caught here.
        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parseUsersBundle(context, task.execute().body);
    }

    /**
     * Whenever this returns, the Bundle holds a non-null StateCode. Any exception while parsing is
     * logged and turned into a DataException with the localized data-error message.
     */
    private Bundle parseUsersBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;
        ArrayList<UserSimpleProfile> userList = null;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
            // The data object is read only when isSystemError() returns true.
            if (retCode.isSystemError())
            {
                JSONObject data = apiResponse.getData();
                if (data != null)
                {
                    // The items array is parsed only when total_num is greater than 0. With
                    // total_num missing or 0, userList stays null.
                    if (data.optInt("total_num", 0) > 0) userList = parseUserList(data.optJSONArray("items"));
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
        // The users key is omitted rather than set to an empty list when no list was built.
        if (userList != null) bundle.putParcelableArrayList(usersKey, userList);

        return bundle;
    }

    /**
     * Returns null for a null array. Otherwise it returns a list with one UserSimpleProfile per
     * element that reads as a JSON object.
     */
    private ArrayList<UserSimpleProfile> parseUserList(JSONArray list)
    {
        ArrayList<UserSimpleProfile> userList = null;

        if (list != null && list != JSONObject.NULL)
        {
            // Capacity matches the array length, but the final size can be smaller.
            userList = new ArrayList<UserSimpleProfile>(list.length());

            for (int index = 0; index < list.length(); ++index)
            {
                JSONObject jsonUserObject = list.optJSONObject(index);
                // Non-object elements are skipped. For items [obj, 5, obj], two profiles are
                // returned.
                if (jsonUserObject != null && jsonUserObject != JSONObject.NULL)
                {
                    UserSimpleProfile profile = UserSimpleProfile.parse(jsonUserObject);
                    userList.add(profile);
                }
            }
        }

        return userList;
    }
}
