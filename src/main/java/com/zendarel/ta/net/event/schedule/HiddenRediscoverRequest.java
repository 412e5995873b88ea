/*
 * Posts the repeat-discovery flag for one hidden item of an event and returns the server's return
 * code. execute fills a form map with the session, id fields and the can_discover_repeatedly flag.
 * It sends the map as a POST through CachedRequestTask and passes the body to
 * parseRediscoverResponse, which keeps only the return code.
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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class HiddenRediscoverRequest  implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The target URL comes from the Request's API name.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is included only when above 0; zero or negative leaves it out.
        if (request.getLong("uid") > 0L) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        params.put("hid", request.getLongAsString("hid"));
        // rsid is optional on the same terms as uid.
        if (request.getLong("rsid") > 0L) {
            params.put("rsid", request.getLongAsString("rsid"));
        }
        // The flag is always sent, converted to its string form by getBooleanAsString.
        params.put("can_discover_repeatedly", request.getBooleanAsString("can_discover_repeatedly"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseRediscoverResponse(context, requestTask.execute().body);
    }

    /**
     * Reads just the return code. Any exception from building ApiResponse or StateCode is logged
     * and converted into a DataException with the localized data-error message, so a bad body
     * never yields a partial Bundle.
     */
    private Bundle parseRediscoverResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // The result holds only the return code under ResponseKeys.retCode.
        bundle.putParcelable(ResponseKeys.retCode, retCode);
        return bundle;
    }
}
