package com.zendarel.ta.lib.datadroid.network;

import java.util.List;
import java.util.Map;

/**
 * The types shared by {@link NetworkConnection} and HttpHelper.
 */
public final class HttpConstants {

    private HttpConstants() {
    }

    /**
     * The HTTP methods; the name is sent as the request verb.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * The result of a request: the response headers (the status line is under the null key) and
     * the body.
     */
    public static final class ApiResult {
        public final Map<String, List<String>> headerMap;
        public final String body;

        public ApiResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    /**
     * One part of a multipart/form-data body: a text value, the bytes of a file, or (type 1) an
     * image file at filePath that is read, scaled and compressed when it is sent.
     */
    public static class MultipartPart {
        public static final int TYPE_IMAGE_FILE = 1;

        public int type;
        public Object data;
        public String fileName;
        public String filePath;

        public MultipartPart() {
        }

        public MultipartPart(String value) {
            this.data = value;
        }

        public MultipartPart(byte[] data, String fileName) {
            this.data = data;
            this.fileName = fileName;
        }
    }
}
