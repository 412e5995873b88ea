package com.zendarel.ta.lib.datadroid.network;

import android.content.Context;

import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
import com.zendarel.ta.lib.datadroid.request.http.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP call: the URL, the method, the form parameters, the headers and the multipart parts.
 * The work is done by HttpHelper. A failed call (no connection, HTTP status 400 and above, a
 * redirect) throws a ResponseException, which is a ConnectionException.
 */
public class NetworkConnection {

    private final Context context;
    private final String url;
    private HttpMethod method = HttpMethod.GET;
    private HashMap<String, String> parameters;
    private HashMap<String, String> headers;
    private HashMap<String, MultipartPart> multipartParams;

    public NetworkConnection(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * The form fields: sent in the query for GET and DELETE, in the body for POST and PUT.
     */
    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setMultipartParams(HashMap<String, MultipartPart> multipartParams) {
        this.multipartParams = multipartParams;
    }

    public ApiResult execute() throws ResponseException {
        ArrayList<BasicNameValuePair> pairs = null;
        if (parameters != null) {
            pairs = new ArrayList<BasicNameValuePair>(parameters.size());
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return HttpHelper.executeRequest(context, url, method, pairs, copyHeaders(), true, null,
                null, null, true);
    }

    /**
     * Sends the multipart parts as multipart/form-data, always with POST.
     */
    public ApiResult executeMultipart() throws ResponseException {
        return HttpHelper.executeMultipartRequest(context, url, HttpMethod.POST, multipartParams,
                copyHeaders(), true, null, null, true);
    }

    /**
     * HttpHelper adds its own headers to the map it gets, so each call gets a fresh copy.
     */
    private HashMap<String, String> copyHeaders() {
        return headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
    }
}
