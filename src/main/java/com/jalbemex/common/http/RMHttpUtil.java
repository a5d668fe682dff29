/*
 * Every public call ends in request. It first runs the url through resolve, then writes an
 * optional UTF-8 body and reads the whole reply as UTF-8. Failures of any kind, runtime exceptions
 * included, come back as the NET_ERROR string rather than as exceptions, so callers check for
 * failure by comparing the result with it.
 */
package com.jalbemex.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP for the map SDK. Every call returns the reply body, or "net_error" when the request
 * fails or the server answers with a status other than 200.
 */
public class RMHttpUtil {

    public static final String NET_ERROR = "net_error";

    /**
     * Ten seconds, used for both connecting and reading unless postConnection is given its own
     * timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * @param method 0 sends the pairs as a GET query, 1 as a POST form
     * @param keys   parameter names
     * @param values parameter values by index; a null value leaves its pair out
     */
    public static String connInfo(int method, String url, String[] keys, String[] values) {
        StringBuilder form = new StringBuilder();
        if (keys != null && values != null) {
            // Pairs run to the shorter array, e.g. keys {a,b,c} with values {1,null} give a=1: b
            // is skipped as null and c has no value.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                if (values[i] == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(keys[i])).append('=').append(encode(values[i]));
            }
        }
        // Any method other than 0 posts the form, even an empty one.
        if (method == 0) {
            // E.g. a url ending in x?p=1 with form a=1 gives x?p=1&a=1; with no pairs the url is
            // used as it is.
            String query = form.length() == 0 ? url
                    : url + (url.contains("?") ? "&" : "?") + form;
            return request("GET", query, null, null, TIMEOUT);
        }
        return request("POST", url, form.toString(), "application/x-www-form-urlencoded", TIMEOUT);
    }

    public static String postConnection(String url, String json) {
        return postConnection(url, json, TIMEOUT);
    }

    public static String postConnection(String url, String json, int timeout) {
        return request("POST", url, json, "application/json;charset=utf-8", timeout);
    }

    /**
     * Replaces scheme://host[:port] of the url with the system property airport.server when it is
     * set.
     */
    static String resolve(String url) {
        String server = System.getProperty("airport.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        String path = end < 0 ? "" : url.substring(end);
        return server.replaceAll("/+$", "") + path;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            // Reached only if the charset is unknown; the text is then sent unencoded.
            return s;
        }
    }

    private static String request(String method, String url, String body, String type, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // A body switches on output and sets Content-Type; GET passes null and sends no body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status but 200, including other 2xx codes, gives NET_ERROR without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return NET_ERROR;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads until the stream reports its end and collects all the bytes before
                // decoding, so a multi-byte character split across reads stays intact.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            return NET_ERROR;
        } finally {
            if (conn != null) {
                // The connection is disconnected on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
