/*
 * Fetches a list of recommended websites with a GET and returns them in a Bundle. execute sends
 * the request through a CachedRequestTask with no parameter map and passes the body to
 * parseResponse. parseResponse reads the body as a plain JSONObject, not an ApiResponse, so no
 * StateCode is stored. parseWebsites converts each JSON object in recommend_websites into a
 * RecommendWebsite.
 */
package com.zendarel.ta.net.recommend;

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
import com.zendarel.ta.net.model.item.cooperation.RecommendWebsite;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendWebsitesHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        // GET is used and no parameters are set, unlike the POST handlers, so the request carries
        // no session_id.
        task.setMethod(HttpConstants.HttpMethod.GET);
        String resp = task.execute().body;

        return parseResponse(context, resp);
    }

    private Bundle parseResponse(Context context, String resp) throws DataException {
        Bundle data = new Bundle();

        try {
            // Parsed directly as a JSONObject, so the result has no retCode entry; only the
            // presence of the list shows the outcome.
            JSONObject respObj = new JSONObject(resp);

            // When recommend_websites is missing or not an array, no key is written and the Bundle
            // is empty, which is still returned as success.
            ArrayList<RecommendWebsite> recommendWebsites = parseWebsites(respObj.optJSONArray("recommend_websites"));
            if (recommendWebsites != null) {
                data.putParcelableArrayList("recommend_websites", recommendWebsites);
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
     * Returns null for an absent array. Otherwise it returns one RecommendWebsite per element that
     * is a JSON object, skipping others, so an empty array gives an empty list that is still
     * stored.
     */
    private ArrayList<RecommendWebsite> parseWebsites(JSONArray websitesArray) {
        ArrayList<RecommendWebsite> recommendWebsites = null;
        if (websitesArray != null && websitesArray != JSONObject.NULL) {
            recommendWebsites = new ArrayList<RecommendWebsite>(websitesArray.length());
            for (int i = 0; i < websitesArray.length(); i++) {
                JSONObject j = websitesArray.optJSONObject(i);
                if (j != null && j != JSONObject.NULL) {
                    recommendWebsites.add(RecommendWebsite.parse(j));
                }
            }
        }
        return recommendWebsites;
    }
}
