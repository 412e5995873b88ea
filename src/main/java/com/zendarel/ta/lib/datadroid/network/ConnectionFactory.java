package com.zendarel.ta.lib.datadroid.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections used by HttpHelper.
 */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
