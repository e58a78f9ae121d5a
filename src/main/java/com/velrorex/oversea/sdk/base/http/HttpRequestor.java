/*
 * Every request goes through the same three steps: encode turns the map into a query string, open
 * sets the 10 s connect and 15 s read timeouts and turns caching off, and read checks the status,
 * drains the body and disconnects in a finally. doGet adds the encoded string to the URL, while
 * doPost writes it as a fixed-length body. The class holds no fields, so one instance can be
 * shared or a new one made for each call.
 */
package com.velrorex.oversea.sdk.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP for the platform calls. doGet sends the map as a URL-encoded query string, doPost
 * as an x-www-form-urlencoded body (String.valueOf of each value). Both return the body as UTF-8
 * text; a timeout throws SocketTimeoutException, any status but 200 an IOException.
 */
public class HttpRequestor {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public String doGet(String url, Map<String, ?> params) throws IOException {
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return read(conn);
    }

    public String doPost(String url, Map<String, ?> params) throws IOException {
        byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The length is the UTF-8 byte count, not the character count, so multibyte values stay in
        // step with the Content-Length header.
        conn.setFixedLengthStreamingMode(body.length);
        // The output stream is closed before read asks for the status, which finishes sending the
        // body.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Any other status, including another 2xx such as 204, becomes an IOException, and the
            // error body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + conn.getURL());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // This runs both on success and after any exception thrown inside read.
            conn.disconnect();
        }
    }

    /**
     * A null or empty map gives "", so doGet leaves the URL unchanged and doPost sends an empty
     * body.
     */
    private static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as the text "null" through String.valueOf, and URLEncoder
                // turns spaces into '+'.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
