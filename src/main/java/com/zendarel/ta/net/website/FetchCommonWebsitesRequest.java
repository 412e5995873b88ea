/*
 * Fetches a list of common websites: execute posts the session id and, when positive, the uid, and
 * parseResponse turns the JSON reply into a Bundle. The list is built along one path only: a
 * system-error state code, then a data object, then a total_num above 0, then an items array that
 * parseWebsites converts entry by entry with CommonWebsite.parse. The StateCode is always stored,
 * and the list goes in under my_common_websites only when that path produced one.
 */
package com.zendarel.ta.net.website;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.collection.CommonWebsite;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取常用网站列表请求
 */
public class FetchCommonWebsitesRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));

        if (request.getLong("uid")>0)
            params.put("uid", request.getLongAsString("uid"));

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        StateCode res = null;
        // While this stays null the Bundle key is omitted; an empty list is stored only when
        // total_num is positive but items holds no object entries.
        ArrayList<CommonWebsite> websites = null;

        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
            if(res.isSystemError()) {
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    // total_num gates parsing, so a reply with total_num 0 or missing yields no
                    // list even if items is non-empty.
                    int totalNum = data.optInt("total_num", 0);
                    if (totalNum > 0) {
                        websites = parseWebsites(data.optJSONArray("items"));
                    }
                }
            }
        }catch(JSONException e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        b.putParcelable(ResponseKeys.retCode, res);
        if(websites!=null) {
            b.putParcelableArrayList("my_common_websites", websites);
        }
        return b;
    }

    /**
     * Returns null for a missing array; otherwise it returns a list with one entry per object
     * element, in array order.
     */
    private ArrayList<CommonWebsite> parseWebsites(JSONArray websitesArray)
    {
        ArrayList<CommonWebsite> websiteList = null;
        if (websitesArray != null && websitesArray != JSONObject.NULL) {
            // The capacity uses the array length as an upper bound, because skipped elements can
            // make the list shorter.
            websiteList = new ArrayList<CommonWebsite>(websitesArray.length());

            for (int i=0; i<websitesArray.length(); i++) {
                JSONObject websiteObject = websitesArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped; for example, items [{...}, 5,
                // {...}] gives a list of two websites.
                if (websiteObject == null || websiteObject == JSONObject.NULL) {
                    continue;
                }

                CommonWebsite website = CommonWebsite.parse(websiteObject);
                // Whatever CommonWebsite.parse returns is added as is, with no null check.
                websiteList.add(website);
            }
        }

        return websiteList;
    }
}
