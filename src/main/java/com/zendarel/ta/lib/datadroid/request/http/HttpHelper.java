/*
 * Sends HTTP requests over HttpURLConnection and returns the response headers and body as an
 * ApiResult. executeRequest handles form-encoded GET, DELETE, POST and PUT calls, while
 * executeMultipartRequest writes a multipart/form-data POST body and first turns type 1 file parts
 * into bytes. Both follow the same path: build the header map, open the connection through
 * ConnectionFactory, optionally install the cached SSL socket factory and hostname verifier, send,
 * then read the body through readStream. Redirects (301/302), error responses and I/O or SSL setup
 * failures all end in a ResponseException.
 */
package com.zendarel.ta.lib.datadroid.request.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.ConnectionFactory;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
import com.zendarel.ta.lib.datadroid.network.UserAgents;
import com.zendarel.ta.lib.datadroid.util.DataDroidLogger;
import com.zendarel.ta.lib.util.BitmapUtils;
import com.zendarel.ta.lib.util.FileUtils2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class in charge of handling every HTTP call
 *
 */
public final class HttpHelper {

    /**
     * The tag used for logging
     */
    private static final String LOG_TAG = HttpHelper.class.getSimpleName();

    /**
     * Built on the first HTTPS call that opts out of the default SSL configuration, then reused by
     * later calls of both request methods.
     */
    private static SSLSocketFactory sslSocketFactory;
    /**
     * Cached the same way as the socket factory, on first use by an HTTPS call that opts out of
     * the default configuration.
     */
    private static HostnameVerifier hostnameVerifier;

    /**
     * Only static helpers live here, so the constructor is private and never called.
     */
    private HttpHelper() {
    }

    /**
     * Execute an HTTP request
     *
     * @param context                 A context used for different purpose
     * @param urlValue                The URL of the request
     * @param method                  The HTTP Method
     * @param parameters              The different HTTP parameters (Optional)
     * @param headers                 The http headers to be set along request
     * @param gZipEncoding            True if using gZip encoding
     * @param userAgent               The useragent string
     * @param postData                Data for HTTP POST or PUT methods
     * @param credentials             HTTP Authentication Credentials
     * @param defaultSSLConfiguration Use default SSL Configuration
     * @return A {@link ApiResult} containing the data about the result
     * @throws ResponseException
     */
    public static ApiResult executeRequest(final Context context, final String urlValue,
                                           final HttpMethod method,
                                           final ArrayList<BasicNameValuePair> parameters,
                                           final HashMap<String, String> headers,
                                           final boolean gZipEncoding, final String userAgent,
                                           String postData,
                                           final UsernamePasswordCredentials credentials,
                                           final boolean defaultSSLConfiguration) {
        // Declared outside the try so the finally block can disconnect whatever connection was
        // opened, whether the call returns or throws.
        HttpURLConnection urlConnection = null;
        // The URL's hash code tags each log line of this call, so lines from different requests
        // can be grouped.
        final String logTag = LOG_TAG + "(" + urlValue.hashCode() + ")";

        try {
            // Preparing the user agent
            String myUserAgent = userAgent;
            // With no explicit agent, the one UserAgents gives for this context is used.
            if (myUserAgent == null) {
                myUserAgent = UserAgents.getUserAgent(context);
            }
            // Http request headers
            HashMap<String, String> myHeaders = null;
            // A map passed in by the caller is used directly, so the User-Agent, Accept-Charset,
            // Authorization, Content-Type and Content-Length entries added below end up in the
            // caller's map as well.
            if (headers == null) {
                myHeaders = new HashMap<String, String>();
            } else {
                myHeaders = headers;
            }

            // User Agent
            myHeaders.put("User-Agent", myUserAgent);

            // Encoding
            if (gZipEncoding) {
                // This only asks for gzip; whether the body is decompressed depends on the
                // Content-Encoding the server sends back, which is checked after the request.
                myHeaders.put("Accept-Encoding", "gzip");
            }
            myHeaders.put("Accept-Charset", "UTF-8");

            // Basic Http Authentication
            if (credentials != null) {
                // The value comes from buildBasicAuth; user "a" with password "b" gives "Basic
                // YTpi".
                myHeaders.put("Authorization", buildBasicAuth(credentials));
            }

            // Preparing the parameters
            String parametersValue = "";
            final StringBuilder parametersString = new StringBuilder();
            // Each pair becomes name=value with both parts URL-encoded as UTF-8, followed by '&';
            // pairs with a null or empty name are dropped and a null value becomes empty. For
            // [("q","a b"), ("x", null)] the builder holds "q=a+b&x=&".
            if (parameters != null && !parameters.isEmpty()) {
                final int parametersSize = parameters.size();
                BasicNameValuePair parameter;
                String paramName = null;
                String paramValue = null;
                for (int i = 0; i < parametersSize; i++) {
                    parameter = parameters.get(i);
                    paramName = parameter.getName();
                    paramValue = parameter.getValue();
                    if (!TextUtils.isEmpty(paramName)) {
                        if (paramValue == null) {
                            paramValue = "";
                        }
                        parametersString.append(URLEncoder.encode(paramName, "UTF-8"));
                        parametersString.append("=");
                        parametersString.append(URLEncoder.encode(paramValue, "UTF-8"));
                        parametersString.append("&");
                    }
                }

                parametersValue = parametersString.toString();

                if (!TextUtils.isEmpty(parametersValue)) {
                    // Drops the trailing '&', giving "q=a+b&x=" for the example above; if every
                    // name was dropped the string stays empty and nothing is cut.
                    parametersValue = parametersValue.substring(0, (parametersValue.length() - 1));
                }
            }

            // Raw, unencoded parameter values and the post data are written to the log only when
            // DEBUG is loggable.
            if (DataDroidLogger.isLoggable(Log.DEBUG)) {
                DataDroidLogger.debug(logTag, "Request url: " + urlValue);
                DataDroidLogger.debug(logTag, "Method: " + method.toString());

                if (parameters != null && !parameters.isEmpty()) {
                    DataDroidLogger.debug(logTag, "Parameters:");
                    final int parametersSize = parameters.size();
                    BasicNameValuePair parameter;
                    for (int i = 0; i < parametersSize; i++) {
                        parameter = parameters.get(i);
                        DataDroidLogger.debug(logTag, "- \"" + parameter.getName() + "\" = \""
                                + parameter.getValue() + "\"");
                    }
                    DataDroidLogger.debug(logTag, "Parameters String: \"" + parametersValue + "\"");
                }

                if (postData != null) {
                    DataDroidLogger.debug(logTag, "Post data: " + postData);
                }
            }

            // Preparing postData if necessary
            byte[] dataBinary = null;
            URL url = null;
            switch (method) {
                // GET and DELETE carry the parameters in the query string and send no body.
                case GET:
                case DELETE:
                    String fullUrlValue = urlValue;
                    if (!TextUtils.isEmpty(parametersValue)) {
                        if (urlValue.contains("?")) {
                            fullUrlValue = urlValue + "&" + parametersValue;
                        } else {
                            fullUrlValue = urlValue + "?" + parametersValue;
                        }
                    }
                    DataDroidLogger.debug(logTag, "fullUrlValue: " + fullUrlValue);
                    url = new URL(fullUrlValue);

                    urlConnection = ConnectionFactory.openConnection(url);
                    break;

                case POST:
                case PUT:
                    url = new URL(urlValue);

                    urlConnection = ConnectionFactory.openConnection(url);
                    urlConnection.setDoOutput(true);
                    // Encoded form parameters, when present, replace postData entirely; otherwise
                    // postData is sent as given, or as an empty body when null.
                    if (!TextUtils.isEmpty(parametersValue)) {
                        postData = parametersValue;
                    } else if (postData == null) {
                        postData = "";
                    }

                    // Content-Length is the UTF-8 byte count rather than the character count, so
                    // "é" counts as 2. The Content-Type header is form-urlencoded for every POST
                    // and PUT, whatever postData holds.
                    dataBinary = postData.getBytes("UTF-8");
                    myHeaders.put("Content-Type", "application/x-www-form-urlencoded");
                    myHeaders.put("Content-Length", String.valueOf(dataBinary.length));
                    break;

                default:
                    break;
            }

            // Logged through headersForLog so the Authorization value is masked.
            DataDroidLogger.debug(logTag, "HeaderMap: " + headersForLog(myHeaders));
            // Http Method
            urlConnection.setRequestMethod(method.toString());

            // SSL Configuration (only on HTTPS)
            if (url.getProtocol().equals("https") && !defaultSSLConfiguration) {
                // Reached only for https URLs, where the connection is cast to HttpsURLConnection
                // to take the cached factory and verifier; with defaultSSLConfiguration true this
                // is skipped and the connection keeps its own SSL settings.
                final HttpsURLConnection sslUrlConnection = (HttpsURLConnection) urlConnection;

                sslUrlConnection.setSSLSocketFactory(getSslSocketFactory());
                sslUrlConnection.setHostnameVerifier(getHostnameVerifier());
            }

            // Setting custom headers
            if (!myHeaders.isEmpty()) {
                // Each map entry becomes one request header; keys are unique in the map, so no
                // header is added twice from here.
                final Iterator<Entry<String, String>> iterator = myHeaders.entrySet().iterator();
                Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Setting the timeouts
            urlConnection.setConnectTimeout(30000);
            // Together with the connect timeout, each wait is capped at 30000 ms (30 s); a timeout
            // surfaces as an IOException and so as a ResponseException below.
            urlConnection.setReadTimeout(30000);

            // Preparing the request
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                // dataBinary is always set for POST and PUT, so an empty body still opens, flushes
                // and closes the output stream.
                if (dataBinary != null) {
                    OutputStream output = null;

                    try {
                        output = urlConnection.getOutputStream();
                        output.write(dataBinary);
                        output.flush();
                    } finally {
                        // Closing is attempted even when writing failed; a failure to close is
                        // ignored so it cannot replace the write error or a valid response.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (final IOException exc) {
                                // Nothing to do
                            }
                        }
                    }
                }
            }

            // HTTP Response Code
            final String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            // Reading a header field makes the connection send the request and read the response
            // headers, so the exchange happens here. Only a Content-Encoding of gzip, in any
            // letter case, turns on decompression in readStream.
            final boolean gzip = (contentEncoding == null) ? false : contentEncoding.equalsIgnoreCase("gzip");
            final int responseCode = urlConnection.getResponseCode();
            DataDroidLogger.debug(logTag, "Response code: " + responseCode);
            // Redirects are reported rather than followed here: the exception carries the Location
            // header, and its constructor sets errorCode to 301 for both 301 and 302.
            if (responseCode == 301 || responseCode == 302) {
                String newLocation = null;
                newLocation = urlConnection.getHeaderField("Location");
                // sneakyThrow lets this method throw the checked ResponseException although its
                // signature declares none; the RuntimeException type argument only satisfies the
                // compiler.
                throw HttpHelper.<RuntimeException>sneakyThrow(
                        new ResponseException("New location : " + newLocation, newLocation));
            }

            // Error on the HTTP Response Code >= 400 (except redirection)
            String data = null;
            // getErrorStream gives a stream only when the server answered with an error status and
            // sent a body; that body becomes the exception message and the status its error code,
            // so a 404 page yields errorCode 404.
            InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                data = readStream(errorStream, gzip);
                DataDroidLogger.debug(logTag, "Error: " + data);

                throw HttpHelper.<RuntimeException>sneakyThrow(new ResponseException(data, responseCode));
            }

            // Building result
            data = readStream(urlConnection.getInputStream(), gzip);
            // The whole body is logged, but only when VERBOSE is loggable.
            if (DataDroidLogger.isLoggable(Log.VERBOSE)) {
                final int dataSize = data.length();
                final int fullChunk = dataSize / 200;
                for (int i = 0; i < fullChunk; i++) {
                }

                DataDroidLogger.debug(logTag, "Response body: " + data);
            }

            // Header fields are read here, before the finally block disconnects the connection.
            return new ApiResult(urlConnection.getHeaderFields(), data);

        } catch (final IOException ex) {
            // Each I/O failure, including timeouts and a null stream in readStream, is logged and
            // rethrown as a ResponseException that keeps the original as its cause.
            DataDroidLogger.error(logTag, "IOException", ex);
            throw HttpHelper.<RuntimeException>sneakyThrow(new ResponseException(ex));
        } catch (KeyManagementException e) {
            // getSslSocketFactory declares these two exceptions; they are wrapped the same way as
            // I/O failures.
            DataDroidLogger.error(logTag, "KeyManagementException", e);
            throw HttpHelper.<RuntimeException>sneakyThrow(new ResponseException(e));
        } catch (NoSuchAlgorithmException e) {
            DataDroidLogger.error(logTag, "NoSuchAlgorithmException", e);
            throw HttpHelper.<RuntimeException>sneakyThrow(new ResponseException(e));
        } finally {
            // Runs on success and on every exception; on success the body is already held in a
            // String by then.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Execute an Multipart HTTP request (often used for uploading files)
     *
     * @param context                 A context used for different purpose
     * @param urlValue                The URL of the request
     * @param method                  The HTTP Method
     * @param parameters              The different HTTP parameters
     * @param headers                 HTTP Headers (Optional)
     * @param gZipEncoding            True if use gZip encoding
     * @param userAgent               The useragent string
     * @param credentials             HTTP Authentication Credentials
     * @param defaultSSLConfiguration Use default SSL Configuration
     * @return A {@link ApiResult} containing the data about the result
     * @throws ResponseException
     */
    public static ApiResult executeMultipartRequest(final Context context, final String urlValue,
                                                    final HttpMethod method,
                                                    final HashMap<String, MultipartPart> parameters,
                                                    final HashMap<String, String> headers,
                                                    final boolean gZipEncoding, final String userAgent,
                                                    final UsernamePasswordCredentials credentials,
                                                    final boolean defaultSSLConfiguration) throws ResponseException {
        // Same flow as executeRequest, but exceptions are thrown directly because this signature
        // declares ResponseException.
        HttpURLConnection urlConnection = null;
        final String logTag = LOG_TAG + "(" + urlValue.hashCode() + ")";

        try {
            // Http request headers
            HashMap<String, String> myHeaders = null;
            if (headers == null) {
                myHeaders = new HashMap<String, String>();
            } else {
                myHeaders = headers;
            }

            // Building the parameters
            final String boundary = "0xKhTmLbOuNdArY";
            // Each part starts with "--" + boundary + CRLF and the body ends with "--" + boundary
            // + "--" + CRLF; the same boundary is announced in the Content-Type header below.
            final String newLine = "\r\n";
            final String twoHyphens = "--";

            // Preparing the user agent
            String myUserAgent = userAgent;
            if (myUserAgent == null) {
                myUserAgent = UserAgents.getUserAgent(context);
            }

            // User Agent
            myHeaders.put("User-Agent", myUserAgent);

            // Encoding
            if (gZipEncoding) {
                // Unlike executeRequest, no Accept-Charset header is added here.
                myHeaders.put("Accept-Encoding", "gzip");
            }

            // Basic Http Authentication
            if (credentials != null) {
                myHeaders.put("Authorization", buildBasicAuth(credentials));
            }

            // Preparing the HTTP Connection
            URL url = null;
            switch (method) {
                // Only POST opens a connection and sets the multipart Content-Type; caching is
                // off, and both output and input are enabled because a body is sent and a response
                // read.
                case POST:
                    url = new URL(urlValue);

                    urlConnection = ConnectionFactory.openConnection(url);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    myHeaders.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                    myHeaders.put("Connection", "Keep-Alive");

                    break;

                default:
                    break;
            }

            DataDroidLogger.debug(logTag, "HeaderMap: " + headersForLog(myHeaders));

            // Http Method
            urlConnection.setRequestMethod(method.toString());

            // SSL Configuration (only on HTTPS)
            if (url.getProtocol().equals("https") && !defaultSSLConfiguration) {
                final HttpsURLConnection sslUrlConnection = (HttpsURLConnection) urlConnection;

                sslUrlConnection.setSSLSocketFactory(getSslSocketFactory());
                sslUrlConnection.setHostnameVerifier(getHostnameVerifier());
            }

            // Setting custom headers
            if (!myHeaders.isEmpty()) {
                final Iterator<Entry<String, String>> iterator = myHeaders.entrySet().iterator();
                Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Setting the timeouts
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            // Preparing the request
            DataOutputStream output = null;

            try {
                // Getting the output stream starts the request, so every header and SSL setting
                // must already be in place.
                output = new DataOutputStream(urlConnection.getOutputStream());

                // Writing the parameters to the request
                if (parameters != null && !parameters.isEmpty()) {
                    // Parts are written in the HashMap's iteration order, which is not the order
                    // they were put in.
                    final Set<String> parametersKeys = parameters.keySet();
                    final Iterator<String> parametersKeysIterator = parametersKeys.iterator();
                    String parameterName = null;
                    MultipartPart parameter = null;
                    while (parametersKeysIterator.hasNext()) {
                        parameterName = parametersKeysIterator.next();
                        parameter = parameters.get(parameterName);

                        // A part is written only when it is non-null and has a file name or data;
                        // other entries are skipped without any output.
                        if (parameter != null && (parameter.fileName != null || parameter.data != null)) {

                            // A non-empty fileName makes a file part with a filename attribute and
                            // an octet-stream Content-Type line; otherwise the part is a plain
                            // form field.
                            if (!TextUtils.isEmpty(parameter.fileName)) {
                                // type 1: a file to upload that has not been read yet
                                if (parameter.type == 1 && parameter.data == null) {
                                    if (!FileUtils2.fileExists(parameter.filePath)) {
                                        // The opening boundary is not written yet, so nothing is
                                        // written for this part.
                                        continue;
                                    }
                                    // The file is turned into JPEG bytes through BitmapUtils and
                                    // stored on the part itself, so a later request with the same
                                    // part object sends those bytes without reading the file
                                    // again.
                                    Bitmap bitmap = BitmapUtils.rotateByExif(BitmapUtils.loadScaledBitmap(parameter.filePath), parameter.filePath);
                                    parameter.data = BitmapUtils.compressToJpegBytes(bitmap);
                                    // The bitmap is released as soon as its bytes are taken,
                                    // before any of this part is written.
                                    BitmapUtils.recycleBitmap(bitmap);
                                }
                                output.writeBytes(twoHyphens + boundary + newLine);
                                // Names are URL-encoded, so "my file.jpg" goes out as
                                // "my+file.jpg"; this also keeps the header ASCII, which matters
                                // because writeBytes keeps only the low byte of each char.
                                output.writeBytes("Content-Disposition: form-data; "
                                        + "name=\"" + urlEncode(parameterName) + "\"" + "; filename=\""
                                        + urlEncode(parameter.fileName) + "\"" + newLine);
                                // This line ends without CRLF; the two newLine writes after the
                                // branch end it and add the blank line that separates part headers
                                // from content, and the plain-field branch relies on the same two
                                // writes.
                                output.writeBytes("Content-Type: application/octet-stream;");
                            } else {
                                output.writeBytes(twoHyphens + boundary + newLine);
                                output.writeBytes("Content-Disposition: form-data; "
                                        + "name=\"" + urlEncode(parameterName) + "\"");
                            }

                            output.writeBytes(newLine);
                            output.writeBytes(newLine);
                            // String data is sent as UTF-8 bytes; any other data is cast to
                            // byte[], which is what type 1 parts hold after conversion.
                            if (parameter.data instanceof String) {
                                output.write(((String) parameter.data).getBytes("UTF-8"));
                            } else {
                                output.write((byte[]) parameter.data);
                            }
                            // CRLF ends the content so the next boundary starts on its own line.
                            output.writeBytes(newLine);
                        }
                    }

                }
                // The closing boundary is written even when there are no parts, giving a body of
                // just "--0xKhTmLbOuNdArY--\r\n".
                output.writeBytes(twoHyphens + boundary + twoHyphens + newLine);

                // Flushing
                output.flush();
            } finally {
                // As in executeRequest, a failure to close is ignored so it cannot hide an earlier
                // write error.
                if (output != null) {
                    try {
                        output.close();
                    } catch (final IOException exc) {
                        // Nothing to do
                    }
                }
            }

            // HTTP Response Code
            final String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            // Reading this header completes the exchange, as in executeRequest.
            final boolean gzip = (contentEncoding == null) ? false : contentEncoding.equalsIgnoreCase("gzip");
            final int responseCode = urlConnection.getResponseCode();

            DataDroidLogger.debug(logTag, "Response code: " + responseCode);

            // The redirect target is carried in the exception, whose errorCode is 301 for both 301
            // and 302.
            if (responseCode == 301 || responseCode == 302) {
                String newLocation = null;
                newLocation = urlConnection.getHeaderField("Location");
                throw new ResponseException("New location : " + newLocation, newLocation);
            }

            // Error on the HTTP Response Code >= 400 (except redirection)
            String data = null;
            // An error body becomes the exception message and the status code its errorCode.
            InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                data = readStream(errorStream, gzip);

                DataDroidLogger.debug(logTag, "Error: " + data);
                throw new ResponseException(data, responseCode);
            }

            // Building result
            data = readStream(urlConnection.getInputStream(), gzip);
            if (DataDroidLogger.isLoggable(Log.VERBOSE)) {
                final int dataSize = data.length();
                final int fullChunk = dataSize / 200;
                for (int i = 0; i < fullChunk; i++) {
                }

                DataDroidLogger.debug(logTag, "Response body: " + data);
            }

            return new ApiResult(urlConnection.getHeaderFields(), data);

        } catch (final IOException ex) {
            // Each failure is logged under this request's tag and wrapped, keeping the original
            // exception as cause.
            DataDroidLogger.error(logTag, "IOException", ex);
            throw new ResponseException(ex);
        } catch (KeyManagementException e) {
            DataDroidLogger.error(logTag, "KeyManagementException", e);
            throw new ResponseException(e);
        } catch (NoSuchAlgorithmException e) {
            DataDroidLogger.error(logTag, "NoSuchAlgorithmException", e);
            throw new ResponseException(e);
        } finally {
            // The connection is released on success and on every exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Build the Basic Authentication String
     *
     * @param credentials The credentials to authenticate
     * @return A String which can be user as header
     */
    private static String buildBasicAuth(UsernamePasswordCredentials credentials) {
        // Joins user and password with ':' and Base64-encodes the bytes with NO_WRAP, so the value
        // has no line breaks to split the header; "a" and "b" give "a:b" and then "Basic YTpi".
        // getBytes() uses the platform default charset.
        String result = null;
        StringBuilder toBase64 = new StringBuilder();
        toBase64.append(credentials.getUserName()).append(":").append(credentials.getPassword());

        String headerValue = Base64.encodeToString(toBase64.toString().getBytes(),
                Base64.NO_WRAP);
        result = "Basic " + headerValue;

        return result;
    }

    /**
     * Build a form of the headers that can be logged without the credentials
     *
     * @param headers The request headers
     * @return The headers as a String, with the Authorization value masked
     */
    private static String headersForLog(final HashMap<String, String> headers) {
        // Works on a copy so masking never changes the headers actually sent; only the exact key
        // "Authorization" is masked.
        final HashMap<String, String> loggable = new HashMap<String, String>(headers);
        if (loggable.containsKey("Authorization")) {
            loggable.put("Authorization", "***");
        }
        return loggable.toString();
    }

    /**
     * Getter for the SSLSocketFactory using the platform's default trust managers
     *
     * @return The SSLSocketFactory
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    private static SSLSocketFactory getSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Built once and kept in a static field. Null key and trust managers make SSLContext.init
        // use the installed default managers.
        if (sslSocketFactory == null) {
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        }
        return sslSocketFactory;
    }

    /**
     * Getter for the platform's default {@link HostnameVerifier}
     *
     * @return The {@link HostnameVerifier}
     */
    private static HostnameVerifier getHostnameVerifier() {
        // Cached on first use, so a default verifier set later is not picked up by these requests.
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        return hostnameVerifier;
    }

    /**
     * Read an {@link InputStream}
     *
     * @param inputStream     The InputStream to read
     * @param isStreamGZipped True if is GZipped
     * @return A String with the content of the stream
     * @throws IOException
     */
    private static String readStream(final InputStream inputStream, final boolean isStreamGZipped) throws IOException {
        // A null stream becomes an IOException, so the callers' IOException handlers report it as
        // a ResponseException.
        if (inputStream == null) {
            throw new IOException("Ths InputStream is null");
        }

        // Reading the stream to the StringBuilder
        String line = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // GZIPInputStream reads the gzip header in its constructor, so a body marked gzip but not
        // in gzip format fails here with an IOException.
        InputStream input = isStreamGZipped ? new GZIPInputStream(inputStream) : inputStream;
        BufferedReader reader = null;

        try {
            // Bytes are decoded as UTF-8 whatever charset the response names.
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            final StringBuilder stringBuilder = new StringBuilder();
            // Reads raw characters, so line terminators are kept as sent.
            final char[] buffer = new char[4096];
            // Each read appends up to 4096 chars until read returns -1 at the end of the stream.
            int count;
            while ((count = reader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, count);
            }
            return stringBuilder.toString();
        } finally {
            // The returned String is already built when these closes run. If the reader was never
            // created, the explicit closes below still release the streams.
            if (reader != null) {
                reader.close();
            }
            input.close();
            inputStream.close();
            baos.close();
        }
    }

    /**
     * Encode a String using UTF-8
     *
     * @param originalString The string to be encoded
     * @return The string in an encoded format
     */
    private static String urlEncode(final String originalString) {
        // Falls back to the unencoded string if UTF-8 is reported unsupported; otherwise "a b"
        // becomes "a+b".
        String result = originalString;
        try {
            result = URLEncoder.encode(originalString, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Nothing to do
        }
        return result;
    }

    /**
     * Throw a checked exception from a method that does not declare it
     *
     * @param throwable The exception to throw
     * @return Never returns
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        // The cast to T is erased at run time, so the checked exception passes through unchanged,
        // and with T inferred as RuntimeException the compiler asks for no throws clause. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)" to end the
        // code path.
        throw (T) throwable;
    }
}
